/*
 * Mutable holder passed to the time picker: the target recycler view, the chosen hour and minute,
 * epoch seconds, and a flag raised when a new time is set.
 */
package com.example.golamrab.mopsibus.classes;

import android.support.v7.widget.RecyclerView;

public class PacketClass {
        public boolean triggerTimeRest = false;
        public RecyclerView recyclerView;
        public int hour = 0;
        public int min = 0;
        public int timeRange = 0;
        public long currentTime;

        public PacketClass(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }
}
