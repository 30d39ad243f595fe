package com.example.golamrab.mopsibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FakeDataTest {
    @Test
    public void replaysLine118HoldingEachPointForSpeedCountsAndStopsAtTheEnd() {
        Location first = FakeData.getGPS118(0, 5);
        assertEquals(60.20459, first.getLatitude(), 0);
        assertEquals(24.67315, first.getLongitude(), 0);
        assertSame(first, FakeData.getGPS118(4, 5));
        // The second line repeats the first as a point of its own; the third is the next place.
        assertNotSame(first, FakeData.getGPS118(5, 5));
        assertEquals(60.20467, FakeData.getGPS118(14, 5).getLatitude(), 0);
        assertEquals(24.67324, FakeData.getGPS118(14, 5).getLongitude(), 0);

        // With a hold of 1, index 719 is the last point; 720 and 100000 with a hold of 3 both fall
        // past the end.
        Location last = FakeData.getGPS118(719, 1);
        assertEquals(60.17614, last.getLatitude(), 0);
        assertEquals(24.80029, last.getLongitude(), 0);
        assertSame(last, FakeData.getGPS118(720, 1));
        assertSame(last, FakeData.getGPS118(100000, 3));
    }
}
