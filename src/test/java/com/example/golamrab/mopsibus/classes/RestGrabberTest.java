/*
 * Tests RestGrabber.getFilteredStopList against local HTTP servers, selected through the system
 * property mopsibus.server. The first test runs against StopServer's timetable and checks the
 * order of the stops, the grouping by lineIndex, the departures and the routes. The second serves
 * a hand-built JSON answer to check which lines and stops are dropped. It then stops that server
 * and expects null from the next call.
 */
package com.example.golamrab.mopsibus.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.golamrab.mopsibus.classes.response.structures.BusStop;
import com.example.golamrab.mopsibus.classes.response.structures.Line;
import com.example.golamrab.mopsibus.classes.response.structures.NearestBusResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stopserver.StopServer;

@RunWith(RobolectricTestRunner.class)
public class RestGrabberTest {
    @Test
    public void getsTheNearestStopsWithTheirLinesGroupedByLineIndex() throws Exception {
        // StopServer.start returns a host:port on loopback, which RestGrabber then uses for its
        // requests.
        System.setProperty("mopsibus.server", StopServer.start());
        // 12:00 UTC, as TimePickerFragment gives a chosen 12:00.
        NearestBusResponse response = RestGrabber.getFilteredStopList(60.20459, 24.67315, 12 * 3600);

        assertEquals(2, response.bus_stops.size());
        BusStop stop = response.bus_stops.get(0);
        assertEquals("Station Square", stop.name);
        // The second stop is farther away, since StopServer sorts its stops nearest first.
        assertEquals(753, response.bus_stops.get(1).distance);
        // lineMap is keyed by lineIndex, so direction variants of one line ("118-1", "118-2") stay
        // apart.
        assertEquals(new HashSet<>(Arrays.asList("118-1", "118-2", "21-1")), stop.lineMap.keySet());
        List<Line> lines = stop.lineMap.get("118-1");
        // StopServer gives at most three departures per line, at or after 12:00.
        assertEquals(Arrays.asList("12:10", "12:30", "12:50"), Arrays.asList(lines.get(0).departure_time, lines.get(1).departure_time, lines.get(2).departure_time));
        assertEquals(14, lines.get(0).route.size());
        assertEquals("Mill Road", lines.get(0).route.get(1).name);
        // lines holds the stop's departures ungrouped: 9 entries here, against 3 lineMap keys.
        assertEquals(9, stop.lines.size());
    }

    /**
     * Builds one line's JSON with one route stop named P per point; with no points the route is
     * [], which the "empty" lines use.
     */
    private static String line(String lineIndex, String... points) {
        StringBuilder route = new StringBuilder();
        for (String point : points)
            route.append(route.length() == 0 ? "" : ",").append("{\"name\":\"P\",").append(point).append(",\"stop_index\":0,\"time_diff\":\"0\"}");
        return "{\"line\":\"1\",\"lineIndex\":\"" + lineIndex + "\",\"destination\":\"D\",\"departure_time\":\"12:00\",\"route\":[" + route + "]}";
    }

    /**
     * Builds a stop at a fixed place holding the given lines.
     */
    private static String stop(String name, String... lines) {
        return "{\"name\":\"" + name + "\",\"address\":\"A\",\"latitude\":60,\"longitude\":24,\"distance\":0,\"first_departure\":\"12:00\",\"lines\":[" + String.join(",", lines) + "]}";
    }

    @Test
    public void dropsEmptyRoutesArrivalsAndStopsLeftEmptyAndGivesNullWithoutAnAnswer() throws Exception {
        // 0.01 degrees of latitude is about 1.1 km, and of longitude at 60 degrees about 556 m, so
        // east and west are equally far from the query point.
        String here = "\"latitude\":60.0,\"longitude\":24.0", north = "\"latitude\":60.01,\"longitude\":24.0",
                east = "\"latitude\":60.0,\"longitude\":24.01", west = "\"latitude\":60.0,\"longitude\":23.99";
        final byte[] body = ("{\"request_type\":\"get_nearest_bus_new\",\"bus_stops\":["
                + stop("Here", line("empty"), line("leaving", here, north), line("arriving", north, here),
                        line("equal", east, west), line("long", north, here, east))
                + "," + stop("Emptied", line("empty"), line("arriving", north, here)) + "]}").getBytes();
        // Port 0 lets the system choose a free port, which the property then points at.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("mopsibus.server", "127.0.0.1:" + server.getAddress().getPort());
        NearestBusResponse response = RestGrabber.getFilteredStopList(60.0, 24.0, 12 * 3600);
        // Stopped before the last call, so that call finds nothing listening and must give null.
        server.stop(0);

        // "Emptied" is gone because both of its lines were dropped.
        assertEquals(1, response.bus_stops.size());
        assertEquals("Here", response.bus_stops.get(0).name);
        assertEquals(new HashSet<>(Arrays.asList("leaving", "long")), response.bus_stops.get(0).lineMap.keySet());
        // Only the "leaving" and "long" lines are left, one departure each.
        assertEquals(2, response.bus_stops.get(0).lines.size());
        assertNull(RestGrabber.getFilteredStopList(60.0, 24.0, 12 * 3600));
    }
}
