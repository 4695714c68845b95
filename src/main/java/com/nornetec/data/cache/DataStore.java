/*
 * Caches the session, profile and subscription models as JSON strings in a private
 * SharedPreferences file, reached through the instance AppContext.getDataStore returns. Each model
 * goes through toJson on write and its static fromJson on read. A null model is written as "", and
 * an empty or missing entry reads back as null without reaching fromJson. SubscriptionStore keeps
 * its saved copy of the current subscription here.
 */
package com.nornetec.data.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nornetec.AppContext;
import com.nornetec.data.models.Profile;
import com.nornetec.data.models.Session;
import com.nornetec.data.models.UserSubscription;

public class DataStore {
    private static String PREFERENCES_KEY = "nowme_data_store_prefs";

    private Context mContext;
    private SharedPreferences mPreferences;

    private DataStore(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    private DataStore() {
        this(AppContext.getInstance());
    }

    public static DataStore newInstance(Context context) {
        return new DataStore(context);
    }

    public Context getContext() {
        return mContext;
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }

    /**
     * Wipes all three entries at once, after which every getter returns null.
     */
    public static void clear(Context context) {
        AppContext.getDataStore(context).mPreferences.edit().clear().apply();
    }
    
    public static void setSession(Context context, Session session) {
        // Null is saved as "" rather than removed, and the getter's isEmpty check turns that back
        // into null.
        AppContext.getDataStore(context).mPreferences.edit().putString("nowme_session", session == null ? "" : session.toJson()).apply();
    }
    
    public static Session getSession(Context context) {
        String json = AppContext.getDataStore(context).mPreferences.getString("nowme_session", "");
        // For example, after setSession(ctx, null) the key holds "" and this returns null; after
        // clear() the key is gone, the default "" applies, and the result is again null.
        return TextUtils.isEmpty(json) ? null : Session.fromJson(json);
    }

    public static void setProfile(Context context, Profile profile) {
        AppContext.getDataStore(context).mPreferences.edit().putString("nowme_profile", profile == null ? "" : profile.toJson()).apply();
    }

    public static Profile getProfile(Context context) {
        String json = AppContext.getDataStore(context).mPreferences.getString("nowme_profile", "");
        // Each call parses the stored JSON again, so every call returns a freshly built object and
        // not a shared one.
        return TextUtils.isEmpty(json) ? null : Profile.fromJson(json);
    }

    public static void setSubscription(Context context, UserSubscription subscription) {
        AppContext.getDataStore(context).mPreferences.edit().putString("nowme_subscription", subscription == null ? "" : subscription.toJson()).apply();
    }

    public static UserSubscription getSubscription(Context context) {
        String json = AppContext.getDataStore(context).mPreferences.getString("nowme_subscription", "");
        // Same empty-to-null rule as the other getters; SubscriptionStore.getCurrentSubscription
        // falls back on this whenever its in-memory field is null.
        return TextUtils.isEmpty(json) ? null : UserSubscription.fromJson(json);
    }
}
