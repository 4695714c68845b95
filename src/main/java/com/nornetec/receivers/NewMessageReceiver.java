/*
 * Signals that a session got a new message or had its messages cleared: sendBroadcast attaches the
 * session id under SESSION_ID, and the receiver from register forwards it to onNewMessage or
 * onMessagesCleared by action. Both actions share one receiver object, so one unregister on the
 * same Context removes it.
 */
package com.nornetec.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class NewMessageReceiver extends BroadcastReceiver {

    public static final String SESSION_ID = "session_id";
    public static final String ACTION_NEW_MESSAGE = "nowme.ACTION_NEW_MESSAGE";
    public static final String ACTION_MESSAGES_CLEARED = "nowme.ACTION_MESSAGES_CLEARED";

    public interface Callback {
        void onNewMessage(long sessionId);
        void onMessagesCleared(long sessionId);
    }

    private Callback mCallback;

    public NewMessageReceiver(Callback callback){
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read for both actions; a missing SESSION_ID extra yields 0.
        final long sessionId = intent.getExtras().getLong(SESSION_ID);
        // Intents delivered through the filters from register carry one of the two actions matched
        // below.
        switch (intent.getAction()) {
            case ACTION_NEW_MESSAGE: {
                mCallback.onNewMessage(sessionId);
                break;
            }
            case ACTION_MESSAGES_CLEARED: {
                mCallback.onMessagesCleared(sessionId);
                break;
            }
        }
    }

    public static NewMessageReceiver register(Context context, Callback callback) {
        NewMessageReceiver receiver = new NewMessageReceiver(callback);
        context.registerReceiver(receiver, new IntentFilter(NewMessageReceiver.ACTION_NEW_MESSAGE));
        context.registerReceiver(receiver, new IntentFilter(NewMessageReceiver.ACTION_MESSAGES_CLEARED));
        return receiver;
    }

    public static void unregister(Context context, NewMessageReceiver receiver) {
        if (receiver == null) return;
        context.unregisterReceiver(receiver);
    }

    /**
     * The payload is the same for both actions; the caller picks ACTION_NEW_MESSAGE or
     * ACTION_MESSAGES_CLEARED.
     */
    public static void sendBroadcast(Context context, String action, long sessionId) {
        Intent intent = new Intent(action);
        intent.putExtra(SESSION_ID, sessionId);
        context.sendBroadcast(intent);
    }
}
