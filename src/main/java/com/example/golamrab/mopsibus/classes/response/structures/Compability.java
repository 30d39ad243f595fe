/*
 * Reads the current hour, minute, day of month, month and year from the device clock in the
 * default time zone. Each getter uses android.icu Calendar on API 24 and later and falls back to
 * java.util.Date on older releases. The SuppressLint annotation quiets the lint check for the
 * newer API because the version test guards every call to it.
 */
package com.example.golamrab.mopsibus.classes.response.structures;

import android.annotation.SuppressLint;
import android.icu.util.Calendar;
import android.os.Build;

import java.util.Date;

public class Compability {
    @SuppressLint("NewApi")
    static public int getCurrentHour(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        } else {
            return (new Date()).getHours();
        }
    }
    @SuppressLint("NewApi")
    static public int getCurrentMinute(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Calendar.getInstance().get(Calendar.MINUTE);
        } else {
            return (new Date()).getMinutes();
        }
    }
    @SuppressLint("NewApi")
    static public int getCurrentDate(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Calendar.DATE and Date.getDate both give the day of the month, from 1 to 31.
            return Calendar.getInstance().get(Calendar.DATE);
        } else {
            return (new Date()).getDate();
        }
    }
    @SuppressLint("NewApi")
    static public int getCurrentMonth(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Both branches give a zero-based month, so January is 0 and December is 11.
            return Calendar.getInstance().get(Calendar.MONTH);
        } else {
            return (new Date()).getMonth();
        }
    }
    @SuppressLint("NewApi")
    static public int getCurrentYear(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Calendar.getInstance().get(Calendar.YEAR);
        } else {
            // Date.getYear() counts from 1900
            return (new Date()).getYear() + 1900;
        }
    }
}
