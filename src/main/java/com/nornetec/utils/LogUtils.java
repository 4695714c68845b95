package com.nornetec.utils;

import android.util.Log;

import com.nornetec.data.content.Config;

public class LogUtils {

    /**
     * Debug log, only in DEV_MODE. A null message is logged as "null".
     */
    public static void log(String tag, String message) {
        if (Config.DEV_MODE) {
            Log.d(tag, String.valueOf(message));
        }
    }
}
