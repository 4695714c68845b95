/*
 * Holds the key strings for extras passed between screens, all sharing the "menow.intent." prefix.
 * Fields in an interface are implicitly public static final, so these are constants even though
 * they are not marked final.
 */
package com.nornetec.data.content;

public interface BundleExtra {
    public static String EXTRA_ACTION = "menow.intent.EXTRA_ACTION";
    public static String EXTRA_POSITION = "menow.intent.EXTRA_POSITION";
    public static String EXTRA_CATEGORY = "menow.intent.EXTRA_CATEGORY";
    public static String EXTRA_MESSAGE = "menow.intent.EXTRA_MESSAGE";
    public static String EXTRA_POST = "menow.intent.EXTRA_POST";
    public static String EXTRA_RATING = "menow.intent.EXTRA_RATING";

    /**
     * The numbered TEXT, INT, BOOLEAN and OBJECT keys have no fixed meaning here, so the sender
     * and the receiver of an extra must agree on what each slot holds.
     */
    public static String EXTRA_URL = "menow.intent.EXTRA_URL";
    public static String EXTRA_TEXT = "menow.intent.EXTRA_TEXT";
    public static String EXTRA_TEXT1 = "menow.intent.EXTRA_TEXT1";
    public static String EXTRA_TEXT2 = "menow.intent.EXTRA_TEXT2";
    public static String EXTRA_TEXT3 = "menow.intent.EXTRA_TEXT3";
    
    public static String EXTRA_INT1 = "menow.intent.EXTRA_INT1";
    public static String EXTRA_INT2 = "menow.intent.EXTRA_INT2";
    public static String EXTRA_INT3 = "menow.intent.EXTRA_INT3";
    public static String EXTRA_INT4 = "menow.intent.EXTRA_INT4";

    public static String EXTRA_BOOLEAN1 = "menow.intent.EXTRA_BOOLEAN1";
    public static String EXTRA_BOOLEAN2 = "menow.intent.EXTRA_BOOLEAN2";

    public static String EXTRA_TYPE = "menow.intent.EXTRA_TYPE";

    public static String EXTRA_OBJECT1 = "menow.intent.EXTRA_OBJECT1";
    public static String EXTRA_OBJECT2 = "menow.intent.EXTRA_OBJECT2";
    public static String EXTRA_OBJECT3 = "menow.intent.EXTRA_OBJECT3";

    public static String EXTRA_NETWORK_ERROR = "menow.intent.EXTRA_NETWORK_ERROR";

    /**
     * Unlike the other keys, this one is named for a recreated state rather than for a payload.
     */
    public static String EXTRA_STATE_RECREATED = "menow.intent.EXTRA_STATE_RECREATED";
}
