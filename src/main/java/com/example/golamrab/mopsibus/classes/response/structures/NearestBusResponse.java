/*
 * Top-level Jackson target for a nearest-stops reply. Unknown JSON properties are skipped instead
 * of failing.
 */
package com.example.golamrab.mopsibus.classes.response.structures;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NearestBusResponse {
    public String request_type;
    public List<BusStop> bus_stops;
}
