/*
 * Data for one bus stop as read from JSON: its lines, location, distance and first departure.
 */
package com.example.golamrab.mopsibus.classes.response.structures;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;

public class BusStop {
    public String name;
    public String address;
    public List<Line> lines;
    public double latitude;
    public double longitude;
    public int distance;
    public String first_departure;

    /**
     * Jackson skips this map, so it stays null unless code fills it.
     */
    @JsonIgnore
    public Map<String, List<Line>> lineMap;
}
