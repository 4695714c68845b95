/*
 * Application object that holds the app-wide service objects and some chat screen state shared by
 * all activities. The static instance is set in onCreate. Each static getter reaches the
 * application either through that instance or through a context's application context, builds its
 * object on the first call and returns the same one afterwards. Crash reporting starts at launch,
 * and on low memory the shared player frees its resources.
 */
package com.nornetec;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.nornetec.components.AppExoPlayer;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.SettingStore;
import com.nornetec.data.db.AppDatabase;
import com.nornetec.data.net.api.ApiProxy;
import com.nornetec.data.net.api.ApiService;

import io.fabric.sdk.android.Fabric;

public class AppContext extends MultiDexApplication {

    /**
     * Null until onCreate runs, so getInstance() and getAppDatabase must not be used before then.
     */
    private static AppContext instance;
    private AppExoPlayer appExoPlayer;
    private ApiService apiService;
    private AuthStore authStore;
    private DataStore dataStore;
    private SettingStore settingStore;

    private AppDatabase db;
    /**
     * setChatScreenOn writes these three fields together, and the getters below read them one at a
     * time. Before any call they are false, 0 and 0.
     */
    private boolean chatScreenOn;
    private long chatSessionId;
    private long chatParticipantId;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        instance = this;
    }

    @Override
    public void onLowMemory() {
        // The player object is released and reset but kept, so a later getExoPlayer returns the
        // same instance instead of building a new one.
        if (appExoPlayer != null) {
            appExoPlayer.releasePlayer();
            appExoPlayer.resetObjectState();
        }

        super.onLowMemory();
    }

    /**
     * Goes through getApplicationContext, so any activity or service context leads to the one
     * application object. A null context gives null.
     */
    public static AppContext getInstance(Context context) {
        if (context == null) {
            return null;
        }

        return (AppContext) context.getApplicationContext();
    }

    /**
     * Unlike the other getters, this one uses the static instance rather than a context. The
     * database is built once, with its file name and the listed migration, and then reused.
     */
    public static AppDatabase getAppDatabase() {
        AppContext self = getInstance();
        if (self.db == null) {
            self.db = Room.databaseBuilder(self, AppDatabase.class, "now-me-db")
                    .addMigrations(AppDatabase.MIGRATION_1_3)
                    .build();
        }

        return self.db;
    }

    public static ApiService getApiService(Context context) {
        AppContext self = getInstance(context);

        if (self.apiService == null) {
            self.apiService = ApiProxy.newApiService(context);
        }

        return self.apiService;
    }

    public static AppExoPlayer getExoPlayer(Context context) {
        AppContext self = getInstance(context);

        if (self.appExoPlayer == null) {
            self.appExoPlayer = new AppExoPlayer(context);
        }

        return self.appExoPlayer;
    }

    public static AuthStore getAuthStore(Context context) {
        AppContext self = getInstance(context);

        if (self.authStore == null) {
            self.authStore = AuthStore.newInstance(context);
        }

        return self.authStore;
    }

    public static DataStore getDataStore(Context context) {
        AppContext self = getInstance(context);

        if (self.dataStore == null) {
            self.dataStore = DataStore.newInstance(context);
        }

        return self.dataStore;
    }

    public static SettingStore getSettingStore(Context context) {
        AppContext self = getInstance(context);

        if (self.settingStore == null) {
            self.settingStore = SettingStore.newInstance(context);
        }

        return self.settingStore;
    }

    /**
     * Passing false marks the chat screen as closed. The two ids are overwritten on every call,
     * including that one.
     */
    public static void setChatScreenOn(Context context, boolean onOff, long sessionId, long participantId) {
        AppContext self = getInstance(context);
        self.chatScreenOn = onOff;
        self.chatSessionId = sessionId;
        self.chatParticipantId = participantId;
    }

    public static boolean isChatScreenOn(Context context) {
        AppContext self = getInstance(context);
        return self.chatScreenOn;
    }

    public static long getChatSessionId(Context context) {
        AppContext self = getInstance(context);
        return self.chatSessionId;
    }

    public static long getChatParticipantId(Context context) {
        AppContext self = getInstance(context);
        return self.chatParticipantId;
    }
}
