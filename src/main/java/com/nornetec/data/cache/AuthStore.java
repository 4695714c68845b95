/*
 * Keeps the access token and the push token in a private SharedPreferences file. The static
 * accessors ignore any caller's instance and go through the store that AppContext.getAuthStore
 * returns for the given context, so every read and write lands in that one object's preferences.
 * Writes use apply(), which updates the in-memory values at once and saves to disk in the
 * background, so a get right after a set already sees the new value.
 */
package com.nornetec.data.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nornetec.AppContext;

public class AuthStore {
    private static String PREFERENCES_KEY = "nowme_authentication_store_prefs";

    private Context mContext;
    private SharedPreferences mPreferences;

    private AuthStore(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    private AuthStore() {
        this(AppContext.getInstance());
    }

    public static AuthStore newInstance(Context context) {
        return new AuthStore(context);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Clears only this instance's file, while the static clear(Context) clears the store that
     * AppContext hands back.
     */
    public void clear() {
        mPreferences.edit().clear().apply();
    }

    public static void clear(Context context) {
        AppContext.getAuthStore(context).mPreferences.edit().clear().apply();
    }
    
    public static boolean isAuthorized(Context context) {
        // A missing token reads back as "", so this is false before any token is stored and after
        // clear(); a token stored as "" counts as unauthorized too, and so does one set to null,
        // because putString with null removes the key.
        return !TextUtils.isEmpty(getAccessToken(context));
    }

    public static void setAccessToken(Context context, String token) {
        AppContext.getAuthStore(context).mPreferences.edit().putString("nowme_token", token).apply();
    }
    
    public static String getAccessToken(Context context) {
        return AppContext.getAuthStore(context).mPreferences.getString("nowme_token", "");
    }

    public static void setPushToken(Context context, String token) {
        AppContext.getAuthStore(context).mPreferences.edit().putString("nowme_push", token).apply();
    }

    public static String getPushToken(Context context) {
        return AppContext.getAuthStore(context).mPreferences.getString("nowme_push", "");
    }
}
