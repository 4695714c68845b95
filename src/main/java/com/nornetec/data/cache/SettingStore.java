/*
 * Keeps user settings in a private SharedPreferences file: the notifications switch, a badge
 * count, the app language and two first-run flags. As in the other stores, the static methods read
 * and write through the instance that AppContext.getSettingStore returns for the context. Each
 * getter supplies its own default for a key that was never written, and the defaults are what
 * clearing brings back. Writes use apply(), so the new value can be read at once while the disk
 * save finishes later.
 */
package com.nornetec.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornetec.AppContext;

public class SettingStore {
    private static String PREFERENCES_KEY = "nowme_settings_store_prefs";

    private Context mContext;
    private SharedPreferences mPreferences;

    private SettingStore(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    private SettingStore() {
        this(AppContext.getInstance());
    }

    public static SettingStore newInstance(Context context) {
        return new SettingStore(context);
    }

    public Context getContext() {
        return mContext;
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }

    /**
     * After this every setting returns to its getter's default, which means both first-run flags
     * read true again and notifications read as on.
     */
    public static void clear(Context context) {
        AppContext.getSettingStore(context).mPreferences.edit().clear().apply();
    }
    
    public static void setNotificationsSettings(Context context, boolean setting) {
        AppContext.getSettingStore(context).mPreferences.edit().putBoolean("nowme_notifications", setting).apply();
    }
    
    public static boolean getNotificationsSettings(Context context) {
        // Defaults to true, so notifications count as enabled until someone turns them off.
        return AppContext.getSettingStore(context).mPreferences.getBoolean("nowme_notifications", true);
    }

    public static void setBadgeCount(Context context, int count) {
        AppContext.getSettingStore(context).mPreferences.edit().putInt("nowme_badge_count", count).apply();
    }

    public static int getBadgeCount(Context context) {
        // Defaults to 0 when no count has been stored.
        return AppContext.getSettingStore(context).mPreferences.getInt("nowme_badge_count", 0);
    }

    public static void setAppLanguage(Context context, String language) {
        AppContext.getSettingStore(context).mPreferences.edit().putString("nowme_app_language", language).apply();
    }

    public static String getAppLanguage(Context context) {
        // Defaults to "en" until a language is chosen; the stored string is returned as written,
        // with no check on its value.
        return AppContext.getSettingStore(context).mPreferences.getString("nowme_app_language", "en");
    }

    public static void setFirstTime(Context context, boolean setting) {
        AppContext.getSettingStore(context).mPreferences.edit().putBoolean("nowme_first_time", setting).apply();
    }

    public static boolean getFirstTime(Context context) {
        // Defaults to true, so a fresh install or a cleared store reads as the first run until
        // this is set to false.
        return AppContext.getSettingStore(context).mPreferences.getBoolean("nowme_first_time", true);
    }

    public static void setIntroFirstTime(Context context, boolean setting) {
        AppContext.getSettingStore(context).mPreferences.edit().putBoolean("nowme_introfirst_time", setting).apply();
    }

    public static boolean getIntroFirstTime(Context context) {
        // Kept under its own key and separate from the first-time flag above, so the two can be
        // turned off at different points.
        return AppContext.getSettingStore(context).mPreferences.getBoolean("nowme_introfirst_time", true);
    }
}
