/*
 * Tests TimeListItem's parsing of "HH:MM" times and TimeListAdapter's lookup of a time's index,
 * including the -1 it gives for the first and last items and for absent times.
 */
package com.example.golamrab.mopsibus.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.InvalidPropertiesFormatException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeListTest {
    @Test
    public void aTimeIsHHMMOfADay() throws Exception {
        // Surrounding spaces are trimmed before parsing.
        TimeListItem item = new TimeListItem(" 07:05 ");
        assertEquals("07:05", item.getValue());
        assertEquals(7, item.getHour());
        assertEquals(5, item.getMinute());
        // Rejected in turn: a one-digit hour, hour 24, minute 60, and a one-digit minute whose
        // trailing space trimming does not save.
        for (String wrong : Arrays.asList("7:05", "24:00", "23:60", "07:5 ")) {
            try {
                new TimeListItem(wrong);
                fail(wrong);
            } catch (InvalidPropertiesFormatException expected) {
            }
        }
    }

    @Test
    public void getItemFindsATimeButNeverTheFirstOrTheLast() throws Exception {
        List<TimeListItem> items = new ArrayList<>();
        for (String time : Arrays.asList("00:00", "00:01", "00:02", "00:03"))
            items.add(new TimeListItem(time));
        TimeListAdapter adapter = new TimeListAdapter(items, null);
        // The index of "00:02" in the list.
        assertEquals(2, adapter.getItem("00:02"));
        // Index 0 and the last index give -1, the same as a time that is absent.
        assertEquals(-1, adapter.getItem("00:00"));
        assertEquals(-1, adapter.getItem("00:03"));
        assertEquals(-1, adapter.getItem("12:00"));
        // getTimeListItem(-1) gives null, so a failed lookup can be passed straight on.
        assertNull(adapter.getTimeListItem(-1));
    }
}
