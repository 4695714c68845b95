/*
 * Holds app-wide constants: platform name, build flags, delays, a size threshold, a date pattern
 * and numeric server codes.
 */
package com.nornetec.data.content;

public interface Config {
    public static final String PLATFORM = "android";

    public static final boolean DEV_MODE = true;
    public static final boolean FILE_LOGGING = false;

    /**
     * These come to 10,000, 600,000 and 5,000.
     */
    public static final long SLIDE_DELAY = 10 * 1000;
    public static final long REFRESH_DELAY = 10 * 60 * 1000;
    public static final long RETRY_DELAY = 5 * 1000;

    public static final long MEDIA_SIZE_THRESHOLD = 1024000;

    /**
     * Four-digit year, then month and day, each joined by a dash.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd";

    public static final int SESSION_NOT_VALID = 11013;
    public static final int SESSION_EXPIRED = 11014;
    public static final int SESSION_CLOSED = 11015;
    
    public static final int OTHER_SESSION_EXPIRED = 11016;
    public static final int OTHER_SESSION_CLOSED = 11017;
    
    public static final int CHAT_EXPIRED = 11025;
    public static final int INVALID_SUB = 11027;
}
