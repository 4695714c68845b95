/*
 * Converts null strings to empty ones, and parses or formats dates with a pattern the caller
 * passes, in the default locale.
 */
package com.nornetec.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities {
    /**
     * Returns an empty string for null, so callers never receive null.
     */
    public static String toString(CharSequence value) {
        return value == null ? "" : value.toString();
    }

    public static String toString(String value) {
        return value == null ? "" : value;
    }

    /**
     * A 24-hour pattern with second precision, meant as the format argument of the two date
     * methods.
     */
    public static final String PHP_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * A new SimpleDateFormat is built on each call because the class keeps mutable state. A failed
     * parse prints the stack trace and returns null, so callers must check the result.
     */
    public static Date strToDate(String value, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());

        try {
            return formatter.parse(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String dateToStr(Date date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        return formatter.format(date);
    }
}
