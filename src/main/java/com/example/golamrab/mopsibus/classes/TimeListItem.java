/*
 * Holds a time of day taken from a five-character "HH:MM"-style string. The text is checked when
 * the object is built and on setValue, then kept trimmed next to the parsed hour and minute.
 */
package com.example.golamrab.mopsibus.classes;

import java.util.InvalidPropertiesFormatException;

public class TimeListItem
{
    private int hour, minute;

    private String value;

    /**
     * Trims the input, requires exactly 5 characters, reads the hour from the first two (0 to 23)
     * and the minute from index 3 on (0 to 59). The character at index 2 is not checked, so
     * "07-45" passes, while " 7:45 " trims to 4 characters and fails. Non-numeric digits throw
     * NumberFormatException, not the declared exception.
     */
    public TimeListItem(String value) throws InvalidPropertiesFormatException {
        String s = value.trim();
        if(s.length() != 5)        throw new InvalidPropertiesFormatException("Invalid time format");
        if((Integer.parseInt(s.substring(0,2)) >= 24) || (Integer.parseInt(s.substring(0,2)) < 0)) throw new InvalidPropertiesFormatException("Hour is out of range");
        hour = Integer.parseInt(s.substring(0,2));
        if((Integer.parseInt(s.substring(3)) >= 60) || (Integer.parseInt(s.substring(3)) < 0)) throw new InvalidPropertiesFormatException("Minute is out of range");
        minute = Integer.parseInt(s.substring(3));
        this.value = s;
    }
    public int getHour()
    {
        return hour;
    }
    public int getMinute()
    {
        return minute;
    }
    public String getValue()
    {
        return value;
    }
    /**
     * Same rules as the constructor. If a check fails, hour, minute and value keep their old
     * contents.
     */
    public void setValue(String value) throws InvalidPropertiesFormatException {
        String s = value.trim();
        if(s.length() != 5)
        {
            throw new InvalidPropertiesFormatException("Invalid time format");
        }
        if((Integer.parseInt(s.substring(0,2)) >= 24) || (Integer.parseInt(s.substring(0,2)) < 0))
        {
            throw new InvalidPropertiesFormatException("Hour is out of range");
        }
        if((Integer.parseInt(s.substring(3)) >= 60) || (Integer.parseInt(s.substring(3)) < 0))
        {
            throw new InvalidPropertiesFormatException("Minute is out of range");
        }
        hour = Integer.parseInt(s.substring(0,2));
        minute = Integer.parseInt(s.substring(3));
        this.value = s;
    }
}
