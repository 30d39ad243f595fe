/*
 * One stop on a line's route, with its coordinates, index and time offset.
 */
package com.example.golamrab.mopsibus.classes.response.structures;

public class Route {
    public String name;
    public double latitude;
    public double longitude;
    public int stop_index;
    public String time_diff;
}
