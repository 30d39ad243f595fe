/*
 * Dialog fragment that opens a time picker preset from a shared PacketClass. When the user sets a
 * time, it scrolls the packet's recycler view to the row with that "HH:MM" text and stores the
 * hour, minute and an epoch-seconds value. It then raises the packet's triggerTimeRest flag and
 * three static MainActivity flags. setPacketClass must be called before the dialog is created,
 * since onCreateDialog reads the packet without a null check.
 */
package com.example.golamrab.mopsibus.classes;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.example.golamrab.mopsibus.MainActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public  class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    PacketClass packetClass;

    public void setPacketClass(PacketClass packetClass)
    {
        this.packetClass = packetClass;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int hour = packetClass.hour;
        int minute = packetClass.min;
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        LinearLayoutManager layoutManager;
        TimeListAdapter adapter;

        if(packetClass!= null)
        {
            // The casts require the recycler view to use a LinearLayoutManager and a
            // TimeListAdapter.
            layoutManager = (LinearLayoutManager) packetClass.recyclerView.getLayoutManager();
            adapter = ((TimeListAdapter)packetClass.recyclerView.getAdapter());
            // Zero-pads both parts to match the item text, e.g. 9 and 5 become "09:05"; no
            // matching row gives -1.
            int itemIndex = adapter.getItem(String.format("%02d", hourOfDay)+":"+String.format("%02d", minute));
            layoutManager.scrollToPosition(itemIndex);
            TimeListItem timeListItem = adapter.getTimeListItem(itemIndex);
            int firstVisibleRecyclerX = layoutManager.findFirstCompletelyVisibleItemPosition();
            TimeListItem firstVisibleRecycler = adapter.getTimeListItem(firstVisibleRecyclerX);
            Date dt = new Date();
            // The deprecated constructor takes years since 1900 and a zero-based month, the same
            // form getYear and getMonth return, so this is today's date at the picked time with
            // zero seconds in the default zone.
            dt = new Date(dt.getYear(),dt.getMonth(),dt.getDate(),hourOfDay,minute,0);

            Calendar mCalendar = new GregorianCalendar();
            TimeZone mTimeZone = mCalendar.getTimeZone();
            // The offset is taken at that instant, so daylight saving is included when it applies.
            int mGMTOffset = mTimeZone.getOffset(dt.getTime());
            // Adds the zone's offset at that time, daylight saving included, then converts ms to
            // seconds. Example: 12:00 in a UTC+2 zone gives the epoch seconds of 12:00 UTC.
            packetClass.currentTime = (dt.getTime() + mGMTOffset) / 1000L;

            packetClass.hour = hourOfDay;
            packetClass.min = minute;
            MainActivity.onTouch = false;
            MainActivity.firstLoad = true;
            MainActivity.executeTask = true;
            packetClass.triggerTimeRest = true;
        }

    }
}
