/*
 * Pairs a list of lines with the text that describes their stop. The constructor keeps both
 * references as given.
 */
package com.example.golamrab.mopsibus.classes.response.structures;

import java.util.List;

public class PrintPacket {
    public List<Line> lineList;
    public String stopDetails;

    public PrintPacket(List<Line> lineList, String stopDetails) {
        this.lineList = lineList;
        this.stopDetails = stopDetails;
    }
}
