/*
 * Keeps the unread badge in SettingStore and broadcasts each change, removes a chat and its
 * messages from the local database, and drives the report and block requests. All badge methods go
 * through setBadgeCount, so the stored value and the BadgeChangeReceiver broadcast stay in step.
 * Each network call shows the activity's loading state and hides it on both success and failure.
 * Errors appear on a Snackbar anchored to the given view, and a retry repeats the same call with
 * the same arguments.
 */
package com.nornetec.helpers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.nornetec.AppContext;
import com.nornetec.BaseActivity;
import com.nornetec.R;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.SettingStore;
import com.nornetec.data.db.AppDatabase;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.Message;
import com.nornetec.data.models.Reason;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.ApiSuccess;
import com.nornetec.receivers.BadgeChangeReceiver;
import com.nornetec.receivers.NewMessageReceiver;
import com.nornetec.utils.ArithmeticUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Chat actions shared by the chat screens and the chats list: the unread badge, deleting a local
 * chat, and the report and block calls.
 */
public class ChatHelper {

    /**
     * A stored 3 plus a count of 2 stores and broadcasts 5.
     */
    public static void increaseBadgeCount(Context context, int count) {
        setBadgeCount(context, SettingStore.getBadgeCount(context) + count);
    }

    /**
     * The badge never goes below 0, for example after clearBadgeCount left chats unread.
     */
    public static void decreaseBadgeCount(Context context, int count) {
        // A stored 2 minus a count of 5 gives -3, which is raised to 0.
        setBadgeCount(context, Math.max(0, SettingStore.getBadgeCount(context) - count));
    }

    public static void clearBadgeCount(Context context) {
        setBadgeCount(context, 0);
    }

    private static void setBadgeCount(Context context, int count) {
        // The value is stored before the broadcast is sent, and the broadcast carries the count
        // itself.
        SettingStore.setBadgeCount(context, count);
        BadgeChangeReceiver.sendBroadcast(context, BadgeChangeReceiver.ACTION_BADGE_CHANGE, count);
    }

    /**
     * Runs at once on a worker thread, so a caller that inserts right after sees the chat gone; on
     * the main thread the database work moves to a background task.
     */
    public static void deleteChat(final Context context, final Chat chat) {
        // A null chat does nothing: nothing is deleted and nothing is broadcast.
        if (chat == null) return;
        Runnable delete = new Runnable() {
            @Override
            public void run() {
                AppDatabase database = AppContext.getAppDatabase();
                database.chatDao().delete(chat);

                // Unread messages are counted after the chat row is removed but before the
                // messages are deleted, because deleting the messages first would lose the count
                // needed to lower the badge.
                List<Message> newMessages = database.messageDao().getNewByChatId(chat.getId());
                int newCount = newMessages != null ? newMessages.size() : 0;
                if (newCount > 0) {
                    decreaseBadgeCount(context, newCount);
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Cancels the notification whose id is the participant id. safeLongToInt
                    // throws for an id outside the int range, and that exception ends the runnable
                    // before the messages are deleted.
                    if (manager != null) manager.cancel(ArithmeticUtils.safeLongToInt(chat.getParticipantId()));
                }

                // Messages are chosen by this chat's session and participant ids, not by chat id,
                // and are removed with one deleteAll.
                database.messageDao().deleteAll(database.messageDao().getAllByParticipantId(chat.getSessionId(), chat.getParticipantId()));

                // Sent on whichever thread ran the deletion, after all the database work.
                NewMessageReceiver.sendBroadcast(context, NewMessageReceiver.ACTION_MESSAGES_CLEARED, chat.getParticipantId());
            }
        };
        // Compares loopers to detect the main thread; in that branch deleteChat returns before the
        // deletion has finished.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncTask.execute(delete);
        } else {
            delete.run();
        }
    }

    /**
     * Loads the reasons, lets the user pick one, then reports the participant with it. Outcomes
     * are shown on the anchor.
     */
    public static void getReportReasons(final BaseActivity activity, final View anchor, final long sessionId) {
        activity.showLoading();
        AppContext.getApiService(activity).getReportReasons().enqueue(new ApiCallback<ArrayList<Reason>>() {
            @Override
            public void success(final ArrayList<Reason> reasons, Response<ArrayList<Reason>> response) {
                activity.hideLoading();
                // Reason texts are copied in list order, so the dialog index maps straight back;
                // picking the second item reports reasons.get(1).
                CharSequence[] items = new CharSequence[reasons.size()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = reasons.get(i).getReason();
                }
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.report_reason)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                report(activity, anchor, sessionId, reasons.get(which));
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }

            @Override
            public void failure(boolean connection, String message, String reference) {
                activity.hideLoading();
                showError(anchor, message, connection, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry restarts the whole flow and loads the reasons again.
                        getReportReasons(activity, anchor, sessionId);
                    }
                });
            }
        });
    }

    private static void report(final BaseActivity activity, final View anchor, final long sessionId, final Reason reason) {
        activity.showLoading();
        // Sends both the reason's id and its text, with the access token read when the call is
        // made.
        AppContext.getApiService(activity).report(AuthStore.getAccessToken(activity), sessionId, reason.getId(), reason.getReason())
                .enqueue(new ApiCallback<ApiSuccess>() {
                    @Override
                    public void success(ApiSuccess data, Response<ApiSuccess> response) {
                        activity.hideLoading();
                        Snackbar.make(anchor, R.string.report_sent, Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public void failure(boolean connection, String message, String reference) {
                        activity.hideLoading();
                        showError(anchor, message, connection, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry resends the same reason without showing the dialog
                                // again.
                                report(activity, anchor, sessionId, reason);
                            }
                        });
                    }
                });
    }

    /**
     * action 1 blocks and 0 unblocks. On success the participant's local chat stores the new
     * state, and the callback's success runs after that on the worker thread, so it may read the
     * chat back from the database. Its failure runs on the main thread.
     */
    public static void block(final BaseActivity activity, final View anchor, final long sessionId, final int action, final ApiCallback<ApiSuccess> callback) {
        activity.showLoading();
        AppContext.getApiService(activity).block(AuthStore.getAccessToken(activity), sessionId, action).enqueue(new ApiCallback<ApiSuccess>() {
            @Override
            public void success(final ApiSuccess data, final Response<ApiSuccess> response) {
                activity.hideLoading();
                // The indefinite Snackbar stays until the user taps OK. The listener is empty, but
                // Snackbar shows the action button only when it has one, and tapping it dismisses
                // the Snackbar.
                Snackbar.make(anchor, action == 1 ? R.string.chat_blocked : R.string.chat_unblocked, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                // The own session id is read here, before the background task starts, and the task
                // uses that value.
                final long mySessionId = DataStore.getSession(activity).getSessionId();
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppDatabase database = AppContext.getAppDatabase();
                        // The chat is looked up by the own session id and the other participant's
                        // session id. With no local chat nothing is updated, but the callback
                        // still runs.
                        Chat chat = database.chatDao().getByParticipantId(mySessionId, sessionId);
                        if (chat != null) {
                            chat.setBlocked(action == 1);
                            database.chatDao().update(chat);
                        }
                        // The server's data and response pass to the callback unchanged.
                        if (callback != null) callback.success(data, response);
                    }
                });
            }

            @Override
            public void failure(boolean connection, String message, String reference) {
                activity.hideLoading();
                showError(anchor, message, connection, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry passes the same callback, so that callback can get this
                        // failure now and a success later.
                        block(activity, anchor, sessionId, action, callback);
                    }
                });
                // The caller's failure runs after the error Snackbar is shown.
                if (callback != null) callback.failure(connection, message, reference);
            }
        });
    }

    /**
     * A connection failure offers retry; any other failure only an OK.
     */
    private static void showError(View anchor, String message, boolean connection, View.OnClickListener retry) {
        if (connection) {
            Snackbar.make(anchor, message, Snackbar.LENGTH_INDEFINITE).setAction(R.string.retry, retry).show();
        } else {
            // The empty listener gives the Snackbar an OK button that only dismisses it.
            Snackbar.make(anchor, message, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }
}
