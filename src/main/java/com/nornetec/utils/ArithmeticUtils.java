package com.nornetec.utils;

public class ArithmeticUtils {

    /**
     * Throws when the value does not fit in an int, rather than wrapping round.
     */
    public static int safeLongToInt(long value) {
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(value + " does not fit in an int");
        }
        return (int) value;
    }
}
