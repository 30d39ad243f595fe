// Stand-in for the stop server (server.php at api.example, which can't be had here). It answers
// RestGrabber's get_nearest_bus_new from its own data, stops.txt beside this file: the stops
// within about a kilometre of the request's point, nearest first, each with the next departures
// of the lines that call there at or after the request's time, and each line's route.
package stopserver;

import com.example.golamrab.mopsibus.classes.RestGrabber;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StopServer implements HttpHandler {
    static final double NEAR_METRES = 1000;
    static final int DEPARTURES = 3;

    private static class Stop {
        String name, address;
        double latitude, longitude;
    }

    private static class BusLine {
        String line, lineIndex, destination;
        int first, last, every;
        List<Stop> stops = new ArrayList<>();
        List<Integer> minutes = new ArrayList<>();
    }

    private final Map<String, Stop> stops = new LinkedHashMap<>();
    private final List<BusLine> lines = new ArrayList<>();
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Starts the server on a free loopback port and returns its address, the value that
     * RestGrabber's setting mopsibus.server takes.
     */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mopsi/mobile/server.php", new StopServer());
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private StopServer() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                StopServer.class.getResourceAsStream("stops.txt"), StandardCharsets.UTF_8));
        for (String row; (row = reader.readLine()) != null; ) {
            String[] fields = row.split("\\|");
            if (fields[0].equals("stop")) {
                Stop stop = new Stop();
                stop.name = fields[1];
                stop.address = fields[2];
                stop.latitude = Double.parseDouble(fields[3]);
                stop.longitude = Double.parseDouble(fields[4]);
                stops.put(stop.name, stop);
            } else if (fields[0].equals("line")) {
                BusLine line = new BusLine();
                line.line = fields[1];
                line.lineIndex = fields[2];
                line.destination = fields[3];
                line.first = minuteOfDay(fields[4]);
                line.last = minuteOfDay(fields[5]);
                line.every = Integer.parseInt(fields[6]);
                for (int i = 7; i < fields.length; i++) {
                    String[] stopAndMinutes = fields[i].split(",");
                    line.stops.add(stops.get(stopAndMinutes[0]));
                    line.minutes.add(Integer.parseInt(stopAndMinutes[1]));
                }
                lines.add(line);
            }
        }
    }

    private static int minuteOfDay(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String param = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring("param=".length()), "UTF-8");
        byte[] body = mapper.writeValueAsBytes(answer(mapper.readTree(param)));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(JsonNode request) {
        double latitude = Double.parseDouble(request.get("latitude").asText());
        double longitude = Double.parseDouble(request.get("longitude").asText());
        // CustomTime is epoch seconds; its time of day is read in UTC.
        int now = (int) Math.floorMod(Long.parseLong(request.get("CustomTime").asText()) / 60, 24 * 60);
        List<Map<String, Object>> busStops = new ArrayList<>();
        for (Stop stop : stops.values()) {
            double distance = RestGrabber.distanceBetween(stop.latitude, stop.longitude, latitude, longitude);
            if (distance > NEAR_METRES)
                continue;
            List<Map<String, Object>> stopLines = new ArrayList<>();
            String firstDeparture = null;
            for (BusLine line : lines) {
                int at = line.stops.indexOf(stop);
                if (at < 0)
                    continue;
                int count = 0;
                for (int start = line.first; start <= line.last && count < DEPARTURES; start += line.every) {
                    int departure = start + line.minutes.get(at);
                    if (departure < now || departure >= 24 * 60)
                        continue;
                    String time = String.format("%02d:%02d", departure / 60, departure % 60);
                    if (firstDeparture == null || time.compareTo(firstDeparture) < 0)
                        firstDeparture = time;
                    stopLines.add(line(line, time));
                    count++;
                }
            }
            Map<String, Object> busStop = new LinkedHashMap<>();
            busStop.put("name", stop.name);
            busStop.put("address", stop.address);
            busStop.put("latitude", stop.latitude);
            busStop.put("longitude", stop.longitude);
            busStop.put("distance", (int) Math.round(distance));
            busStop.put("first_departure", firstDeparture);
            busStop.put("lines", stopLines);
            busStops.add(busStop);
        }
        busStops.sort(Comparator.comparingInt(busStop -> (Integer) busStop.get("distance")));
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("request_type", request.get("request_type").asText());
        response.put("bus_stops", busStops);
        return response;
    }

    private static Map<String, Object> line(BusLine line, String departureTime) {
        List<Map<String, Object>> route = new ArrayList<>();
        for (int i = 0; i < line.stops.size(); i++) {
            Map<String, Object> routeStop = new LinkedHashMap<>();
            routeStop.put("name", line.stops.get(i).name);
            routeStop.put("latitude", line.stops.get(i).latitude);
            routeStop.put("longitude", line.stops.get(i).longitude);
            routeStop.put("stop_index", i);
            routeStop.put("time_diff", String.valueOf(line.minutes.get(i)));
            route.add(routeStop);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("line", line.line);
        json.put("lineIndex", line.lineIndex);
        json.put("destination", line.destination);
        json.put("departure_time", departureTime);
        json.put("route", route);
        return json;
    }
}
