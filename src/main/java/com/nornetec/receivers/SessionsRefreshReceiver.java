/*
 * Reports the start and end of a refresh of one session group: sendBroadcast stores the group id
 * and type, plus the SessionGroup when one is given, and the receiver from register hands them to
 * onRefreshStarted or onRefreshFinished by action. One receiver is registered for both actions and
 * removed by one unregister on the same Context.
 */
package com.nornetec.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.nornetec.data.models.SessionGroup;

public class SessionsRefreshReceiver extends BroadcastReceiver {

    public static final String GROUP = "session_group";
    public static final String TYPE = "group_type";
    public static final String GROUP_ID = "group_id";
    public static final String ACTION_REFRESH_STARTED = "nowme.ACTION_SESSIONS_REFRESH_STARTED";
    public static final String ACTION_REFRESH_FINISHED = "nowme.ACTION_SESSIONS_REFRESH_FINISHED";

    public interface Callback {
        void onRefreshStarted(int group_id, int type);
        void onRefreshFinished(int group_id, int type, SessionGroup data);
    }

    private Callback mCallback;

    public SessionsRefreshReceiver(Callback callback){
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        // Without extras there is no group id or type to report, so the broadcast is ignored.
        if (extras == null) return;
        // A missing GROUP_ID or TYPE reads as 0.
        final int groupId = extras.getInt(GROUP_ID);
        final int type = extras.getInt(TYPE);
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_REFRESH_STARTED: {
                    mCallback.onRefreshStarted(groupId, type);
                    break;
                }
                case ACTION_REFRESH_FINISHED: {
                    // This is null when the sender passed no SessionGroup, since GROUP is only put
                    // for non-null data, so listeners must accept a null data argument.
                    final SessionGroup group = extras.getParcelable(GROUP);
                    mCallback.onRefreshFinished(groupId, type, group);
                    break;
                }
            }
        }
    }

    public static SessionsRefreshReceiver register(Context context, Callback callback) {
        SessionsRefreshReceiver receiver = new SessionsRefreshReceiver(callback);
        context.registerReceiver(receiver, new IntentFilter(SessionsRefreshReceiver.ACTION_REFRESH_STARTED));
        context.registerReceiver(receiver, new IntentFilter(SessionsRefreshReceiver.ACTION_REFRESH_FINISHED));
        return receiver;
    }

    public static void unregister(Context context, SessionsRefreshReceiver receiver) {
        if (receiver == null) return;
        context.unregisterReceiver(receiver);
    }

    /**
     * data matters only with ACTION_REFRESH_FINISHED; the started case never reads GROUP.
     */
    public static void sendBroadcast(Context context, String action, int groupId, int type, SessionGroup data) {
        Intent intent = new Intent(action);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(TYPE, type);
        if (data != null) intent.putExtra(GROUP, data);
        context.sendBroadcast(intent);
    }

}
