/*
 * Carries a badge count between app components as a broadcast: sendBroadcast packs the count under
 * BADGE_COUNT, and a receiver made by register passes it to its Callback when the action is
 * ACTION_BADGE_CHANGE. Each register call should be matched by one unregister on the same Context.
 */
package com.nornetec.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BadgeChangeReceiver extends BroadcastReceiver {

    public static final String BADGE_COUNT = "nowme.badge_count";
    public static final String ACTION_BADGE_CHANGE = "nowme.ACTION_BADGE_CHANGE";

    public interface Callback {
        void onBadgeChanged(long count);
    }

    private Callback mCallback;

    public BadgeChangeReceiver(Callback callback){
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read before the action is checked; an intent without the BADGE_COUNT extra yields 0, the
        // Bundle default.
        final long count = intent.getExtras().getLong(BADGE_COUNT);
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_BADGE_CHANGE: {
                    mCallback.onBadgeChanged(count);
                    break;
                }
            }
        }
    }

    public static BadgeChangeReceiver register(Context context, Callback callback) {
        BadgeChangeReceiver receiver = new BadgeChangeReceiver(callback);
        context.registerReceiver(receiver, new IntentFilter(BadgeChangeReceiver.ACTION_BADGE_CHANGE));
        return receiver;
    }

    public static void unregister(Context context, BadgeChangeReceiver receiver) {
        // Lets callers pass a receiver field that was never assigned; null is a no-op.
        if (receiver == null) return;
        context.unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Context context, String action, long count) {
        Intent intent = new Intent(action);
        intent.putExtra(BADGE_COUNT, count);
        context.sendBroadcast(intent);
    }
}
