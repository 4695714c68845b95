/*
 * Relays that a session was added to or removed from favourites: sendBroadcast stores the session
 * id under SESSION_ID with one of two actions, and the receiver from register maps each action to
 * the matching Callback method. One receiver object is registered for both actions, so a single
 * unregister on the same Context detaches it from both.
 */
package com.nornetec.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class FavoriteChangeReceiver extends BroadcastReceiver {

    public static final String SESSION_ID = "session_id";
    public static final String ACTION_FAVORITE_ADDED = "nowme.ACTION_FAVORITE_ADDED";
    public static final String ACTION_FAVORITE_REMOVED = "nowme.ACTION_FAVORITE_REMOVED";

    public interface Callback {
        void onFavoriteAdded(long sessionId);
        void onFavoriteRemoved(long sessionId);
    }

    private Callback mCallback;

    public FavoriteChangeReceiver(Callback callback){
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read for either action; an intent without SESSION_ID gives 0.
        final long sessionId = intent.getExtras().getLong(SESSION_ID);
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_FAVORITE_ADDED: {
                    mCallback.onFavoriteAdded(sessionId);
                    break;
                }
                case ACTION_FAVORITE_REMOVED: {
                    mCallback.onFavoriteRemoved(sessionId);
                    break;
                }
            }
        }
    }

    public static FavoriteChangeReceiver register(Context context, Callback callback) {
        FavoriteChangeReceiver receiver = new FavoriteChangeReceiver(callback);
        // These are two separate filters on one receiver, and Android removes every filter of a
        // receiver in one unregisterReceiver call.
        context.registerReceiver(receiver, new IntentFilter(FavoriteChangeReceiver.ACTION_FAVORITE_ADDED));
        context.registerReceiver(receiver, new IntentFilter(FavoriteChangeReceiver.ACTION_FAVORITE_REMOVED));
        return receiver;
    }

    public static void unregister(Context context, FavoriteChangeReceiver receiver) {
        if (receiver == null) return;
        context.unregisterReceiver(receiver);
    }

    /**
     * The action should be ACTION_FAVORITE_ADDED or ACTION_FAVORITE_REMOVED, because any other
     * action matches neither registered filter.
     */
    public static void sendBroadcast(Context context, String action, long sessionId) {
        Intent intent = new Intent(action);
        intent.putExtra(SESSION_ID, sessionId);
        context.sendBroadcast(intent);
    }
}
