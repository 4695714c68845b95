/*
 * Tells listening screens which ids should close: sendBroadcast puts each id in its own extra
 * keyed by EXTRA_ID plus the id, and onReceive calls the Callback once for each extra whose key
 * starts with EXTRA_ID. onReceive does not check the action; the filter set up in register limits
 * delivery to ACTION_KILL_ACTIVITY.
 */
package com.nornetec.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class KillActivityReceiver extends BroadcastReceiver {

    public static final String ACTION_KILL_ACTIVITY = "nowme.ACTION_KILL_ACTIVITY";
    public static final String EXTRA_ID = "nowme.EXTRA_ID";

    public interface Callback {
        void onKillReceived(int code);
    }

    private Callback mCallback;

    public KillActivityReceiver(Callback callback){
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        // With no ids nothing is put on the intent, getExtras gives null and no callback runs.
        if (extras != null && extras.keySet() != null) {
            for (String key : extras.keySet()) {
                if (key.startsWith(EXTRA_ID)) {
                    mCallback.onKillReceived(extras.getInt(key));
                }
            }
        }

    }

    public static KillActivityReceiver register(Context context, Callback callback) {
        KillActivityReceiver receiver = new KillActivityReceiver(callback);
        context.registerReceiver(receiver, new IntentFilter(KillActivityReceiver.ACTION_KILL_ACTIVITY));
        return receiver;
    }

    public static void unregister(Context context, KillActivityReceiver receiver) {
        if (receiver == null) return;
        context.unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Context context, int ...ids) {
        Intent intent = new Intent(ACTION_KILL_ACTIVITY);
        for (int id : ids) {
            // For example, ids 3 and 7 give the keys nowme.EXTRA_ID_3 and nowme.EXTRA_ID_7. A
            // repeated id reuses its key, so it is reported only once.
            intent.putExtra(EXTRA_ID + '_' + id, id);
        }
        context.sendBroadcast(intent);
    }
}
