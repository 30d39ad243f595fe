/*
 * Holds one departure of a bus line toward a destination and orders departures by their
 * departure_time text.
 */
package com.example.golamrab.mopsibus.classes.response.structures;

import android.support.annotation.NonNull;

import java.util.List;

public class Line  implements Comparable{
    public String line;
    public String lineIndex;
    public String destination;
    public String departure_time;
    public List<Route> route;

    public int compareTo(Line lineO) {
        return departure_time.compareTo(lineO.departure_time);
    }

    /**
     * Casts to Line, so any other type throws ClassCastException. Ordering is by string, which
     * matches time order only for fixed-width text, such as "09:05" before "10:00".
     */
    @Override
    public int compareTo(@NonNull Object o) {
        Line lineO = (Line)o;
        return departure_time.compareTo(lineO.departure_time);
    }
}
