/*
 * Checks the two newest points and the smoothing on a four-point way. For the second point the
 * smoothing gives latitude (60.0 + 60.3 + 60.0) / 3 = 60.1 and longitude (24.0 + 24.6 + 24.3) / 3
 * = 24.3. The third gives the same, from (60.3 + 60.0 + 60.0) / 3 and (24.6 + 24.3 + 24.0) / 3.
 * The two ends stay as they were put.
 */
package com.example.golamrab.mopsibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.Arrays;

public class SmoothWayProviderTest {
    @Test
    public void smoothsTheInnerPointsAndKeepsTheEnds() {
        SmoothWayProvider way = new SmoothWayProvider();
        assertNull(way.getTop());
        way.put(new LatLng(60.0, 24.0));
        way.put(new LatLng(60.3, 24.6));
        way.put(new LatLng(60.0, 24.3));
        way.put(new LatLng(60.0, 24.0));

        assertEquals(new LatLng(60.0, 24.0), way.getTop());
        assertEquals(new LatLng(60.0, 24.3), way.getSecondTop());
        assertEquals(Arrays.asList(new LatLng(60.0, 24.0), new LatLng(60.1, 24.3), new LatLng(60.1, 24.3), new LatLng(60.0, 24.0)),
                way.getSmoothPoints());
    }
}
