/*
 * Fetches nearby bus stops from a server over HTTP and trims them for display. getStopList builds
 * a GET request whose query carries a JSON string, cleans the body text and parses it with the
 * shared Jackson mapper. getFilteredStopList calls it and drops lines with an empty route. For
 * two-point routes it keeps a line only when the first point is nearer the query location than the
 * second, judged by distanceBetween. It then groups each stop's kept lines by lineIndex and drops
 * stops left with no lines; a failed fetch gives null.
 */
package com.example.golamrab.mopsibus.classes;

import android.net.Uri;
import android.util.Log;

import com.example.golamrab.mopsibus.classes.response.structures.BusStop;
import com.example.golamrab.mopsibus.classes.response.structures.Line;
import com.example.golamrab.mopsibus.classes.response.structures.NearestBusResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RestGrabber
{
    /**
     * One static mapper serves every parse.
     */
    public static ObjectMapper mapper = new ObjectMapper();

    /**
     * Edits the parsed response in place: each stop's lines and lineMap are replaced and the stop
     * list is swapped for the filtered one. A null from getStopList is returned as is.
     */
    public static NearestBusResponse getFilteredStopList(double lat, double lang, long timeStamp)
    {
        NearestBusResponse outputNBR = getStopList(lat,lang,timeStamp);
        if(outputNBR == null)
            return null;
        List<BusStop> filtered_bus_stops = new ArrayList<>();

        for(int i=0;i<outputNBR.bus_stops.size();i++)
        {
            List<Line> filtered_Line = new ArrayList<>();
            Map<String, List<Line>>lineMap = new HashMap<>();
            for(int j=0;j<outputNBR.bus_stops.get(i).lines.size();j++)
            {
                // Routes with no points are dropped; routes with one point or more than two skip
                // the direction check and are kept.
                if(outputNBR.bus_stops.get(i).lines.get(j).route.size()==0)
                    continue;
                if(outputNBR.bus_stops.get(i).lines.get(j).route.size()==2)
                {
                    double lat1 = outputNBR.bus_stops.get(i).lines.get(j).route.get(0).latitude;
                    double long1 = outputNBR.bus_stops.get(i).lines.get(j).route.get(0).longitude;
                    double lat2 = outputNBR.bus_stops.get(i).lines.get(j).route.get(1).latitude;
                    double long2 = outputNBR.bus_stops.get(i).lines.get(j).route.get(1).longitude;
                    double firstPointDistance = distanceBetween(lat1,long1,lat,lang);
                    double secondPointDistance = distanceBetween(lat2,long2,lat,lang);
                    // Example: first point 200 m away and second 900 m away keeps the line; equal
                    // distances fall to the else branch and drop it.
                    if(firstPointDistance < secondPointDistance)
                    {
                        //it will display departure bus
                    }
                    else
                    {
                        //it will display arrival bus
                        continue;
                    }
                }
                filtered_Line.add(outputNBR.bus_stops.get(i).lines.get(j));

                // Lines sharing a lineIndex go into one list, so every key maps to one or more
                // kept lines in input order.
                if(!lineMap.containsKey(outputNBR.bus_stops.get(i).lines.get(j).lineIndex))
                {
                    List<Line>tmpLineList = new ArrayList<>();
                    tmpLineList.add(outputNBR.bus_stops.get(i).lines.get(j));
                    lineMap.put(outputNBR.bus_stops.get(i).lines.get(j).lineIndex,tmpLineList);
                }
                else
                {
                    List<Line> tmpLineList = lineMap.get(outputNBR.bus_stops.get(i).lines.get(j).lineIndex);
                    tmpLineList.add(outputNBR.bus_stops.get(i).lines.get(j));
                }
            }
            // Both fields are reassigned even for a stop that is then dropped for having no lines.
            outputNBR.bus_stops.get(i).lines = filtered_Line;
            outputNBR.bus_stops.get(i).lineMap = lineMap;
            if(outputNBR.bus_stops.get(i).lines.size() != 0)
                filtered_bus_stops.add(outputNBR.bus_stops.get(i));
        }
        outputNBR.bus_stops = filtered_bus_stops;
        return outputNBR;
    }
    /**
     * Haversine formula on a sphere with the radius in miles, converted to meters. Example: two
     * points one degree of latitude apart give c of about 0.01745 rad, about 69.09 miles, about
     * 111,194 m.
     */
    public static double distanceBetween(double Latitude1, double  Longitude1, double Latitude2, double  Longitude2)
    {
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(Latitude2-Latitude1)  ;
        double dLng = Math.toRadians(Longitude2-Longitude1);

        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);

        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(Latitude1)) * Math.cos(Math.toRadians(Latitude2));

        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = earthRadius * c;
        // miles to meters
        return Math.abs(dist * 1609.344);
    }

    /**
     * Sends the coordinates and timeStamp as one JSON string in the "param" query parameter, to
     * the server that the system property mopsibus.server names (api.example by default).
     * Returns null if an IOException occurs.
     */
    public static NearestBusResponse getStopList(double lat, double lang, long timeStamp)
    {
        // A new client is created on each call and its connection manager is shut down in finally.
        HttpClient client = new DefaultHttpClient();

        Uri.Builder builder = new Uri.Builder();
        // The JSON is assembled by string concatenation and percent-encoded by Uri.Builder;
        // coordinates and the caller's timeStamp are sent as quoted strings, with timeStamp in
        // CustomTime and a fixed "0" in timestamp.
        builder.
                scheme("http")
                .authority(System.getProperty("mopsibus.server", "api.example"))
                .appendPath("mopsi")
                .appendPath("mobile")
                .appendPath("server.php")
                .appendQueryParameter("param", "{\"latitude\":\"" + Double.toString(lat) + "\",\"longitude\":\"" + Double.toString(lang) + "\",\"queryRoute\":\"1\",\"request_type\":\"get_nearest_bus_new\",\"CustomTime\":\""+ Long.toString(timeStamp)+"\",\"timestamp\":\"0\"}");
        String myUrl = builder.build().toString();
        Log.d("REQURL", myUrl);
        HttpGet request = new HttpGet(myUrl);

        try {
            HttpResponse response = client.execute(request);
            Log.d("RestGrabber", request.getURI().toString());
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = "";
            String jsonString = "";
            // Lines that are blank after trimming are skipped, and the rest are joined without
            // newlines.
            while ((line = rd.readLine()) != null) {
                if (!line.trim().equals(""))
                    jsonString += line;
            }
            jsonString = jsonString.replace(" \u00ef\u00bb\u00bf", "");
            jsonString = jsonString.trim();
            // Every non-ASCII character is removed before parsing, so such text in the payload
            // never reaches the mapper.
            jsonString = jsonString.replaceAll("[^\\p{ASCII}]", "");
            // Example: a body ending in "]" gets one "}" appended; a body already ending in "}" is
            // left unchanged.
            if (!jsonString.endsWith("}")) {
                jsonString += "}";
            }
            Log.d("RestGrabber",jsonString);
            // After the ASCII filter, each character becomes exactly one byte, whatever the
            // default charset.
            InputStream is = new ByteArrayInputStream(jsonString.getBytes());
            return mapper.readValue(is, NearestBusResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Releases the connection, and the response stream with it.
            client.getConnectionManager().shutdown();
        }
        return null;
    }
}
