package com.nornetec.utils;

import com.nornetec.helpers.Utilities;

import java.util.Date;

public class TimeUtils {

    /**
     * The local time of day, "HH:mm", of an epoch time in seconds.
     */
    public static String getTimeStr(long seconds) {
        return Utilities.dateToStr(new Date(seconds * 1000L), "HH:mm");
    }
}
