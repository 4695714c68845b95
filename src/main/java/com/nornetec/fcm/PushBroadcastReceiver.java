/*
 * Turns app broadcasts into system notifications and handles taps on them, dispatching on the
 * intent action. A RECEIVE intent carries a Chat. If notifications are enabled,
 * getInboxNotification loads that chat's new messages on a background thread and builds an
 * inbox-style or single-message notification. The result is posted back through mHandler for
 * PushNotificationManager to show. Each notification carries OPEN and DELETE broadcast
 * PendingIntents restricted to this package. OPEN starts SplashActivity with the forwarded extras,
 * and DELETE does nothing here.
 */
package com.nornetec.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.NotificationCompat;

import com.nornetec.AppContext;
import com.nornetec.R;
import com.nornetec.SplashActivity;
import com.nornetec.data.cache.SettingStore;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.Message;
import com.nornetec.utils.ArithmeticUtils;
import com.nornetec.utils.LogUtils;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PushBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "nowme.PushBroadcastReceiver";

    /**
     * getNotification and getInboxNotification put the OPEN and DELETE actions on their tap and
     * dismiss intents, so both come back through onReceive.
     */
    public static final String ACTION_PUSH_RECEIVE = "nowme.push.intent.RECEIVE";
    public static final String ACTION_PUSH_OPEN = "nowme.push.intent.OPEN";
    public static final String ACTION_PUSH_DELETE = "nowme.push.intent.DELETE";

    /**
     * Channel id and name used on Android 8 and later. When the same id is created again, the
     * platform keeps the channel's existing importance, light and vibration settings.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001001";
    public static final String NOTIFICATION_CHANNEL_NAME = "com.nornetec.NowMe-Chat";

    /**
     * A RECEIVE intent carries its Chat Parcelable under this key, while getPushData expects a
     * Bundle under the same key.
     */
    public static final String KEY_PUSH_DATA = "nowme.Data";
    /**
     * Built with the no-arg constructor, so it posts to the looper of the thread that creates the
     * receiver. That is how results from the AsyncTask thread get back onto that thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        // An intent with no action makes this switch on a null String throw NullPointerException.
        // Any other unknown action is ignored.
        switch (action) {
            case ACTION_PUSH_RECEIVE:
                onPushReceive(context, intent);
                break;

            case ACTION_PUSH_OPEN:
                onPushOpen(context, intent);
                break;

            case ACTION_PUSH_DELETE:
                onPushDismiss(context, intent);
                break;
        }
    }

    /**
     * Runs when a notification is swiped away. It does nothing here, and subclasses can override
     * it.
     */
    protected void onPushDismiss(Context context, Intent intent) {
    }

    protected void onPushReceive(final Context context, Intent intent) {
        // The log line below dereferences this Chat, so a RECEIVE intent without the extra throws.
        Chat chat = intent.getParcelableExtra(KEY_PUSH_DATA);

        LogUtils.log("PushLog onPushReceive", chat.getNickname() + " = " + chat.getLastMessage());
        // The user's notification setting is checked before any database work starts, so nothing
        // is queried when notifications are off.
        if (SettingStore.getNotificationsSettings(context)) {
            getInboxNotification(context, chat, new NotificationCreatedCallback() {
                @Override
                public void onNotificationCreated(Notification notification) {
                    // Skips a null result, which overriding builders may return.
                    if (notification != null)
                        PushNotificationManager.getInstance().showNotification(context,
                                notification, ArithmeticUtils.safeLongToInt(chat.getParticipantId()));
                }
            });
        }
    }

    protected void onPushOpen(Context context, Intent intent) {

        // getActivity returns null only when the package has no launch intent. Otherwise it
        // returns SplashActivity.
        Class<? extends Activity> activity = getActivity(context, intent);
        Intent intentOpen = new Intent(context, activity);
        intentOpen.setAction(intent.getAction());
        // Forwards every extra of the tap broadcast to the opened activity, including the Chat the
        // builders stored under BundleExtra.EXTRA_OBJECT1.
        intentOpen.putExtras(intent.getExtras());

        // On API 16 and later the declared parent stack is added first so Back leads through it.
        // Older versions start the activity alone in a new task with CLEAR_TOP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            TaskStackBuilder tsb = TaskStackBuilder.create(context);
            tsb.addParentStack(getParentActivity(context, intent));
            tsb.addNextIntent(intentOpen);
            tsb.startActivities();
        } else {
            // A receiver's context is not an Activity, so NEW_TASK is required to start an
            // activity from here.
            intentOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intentOpen);
        }
    }

    protected Class<? extends Activity> getActivity(Context context, Intent intent) {
        String packageName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        // Without a launch intent for this package there is no activity to open, so null is
        // returned.
        if (launchIntent == null) {
            return null;
        }

        String className = launchIntent.getComponent().getClassName();
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
        }

        // The launch class is only looked up; the splash screen is always opened.
        return SplashActivity.class;
    }

    /**
     * Uses the same class as the opened activity, so TaskStackBuilder adds the parents declared
     * for SplashActivity in the manifest.
     */
    protected Class<? extends Activity> getParentActivity(Context context, Intent intent) {
        return getActivity(context, intent);
    }

    /**
     * Returns null if the key is absent or holds something other than a Bundle, which makes
     * getNotification(Context, Intent) return null.
     */
    protected Bundle getPushData(Intent intent) {
        return intent.getBundleExtra(KEY_PUSH_DATA);
    }

    public static final String PROPERTY_PUSH_ICON = "nowme.push.notification_icon";

    /**
     * Overridable. getNotification(Context, Chat) and getInboxNotification call it with a null
     * intent.
     */
    protected int getSmallIconId(Context context, Intent intent) {
        return R.mipmap.ic_launcher;
    }

    /**
     * Overridable. A null return means no large icon is set.
     */
    protected Bitmap getLargeIcon(Context context, Intent intent) {
        return null;
    }

    protected Notification getNotification(Context context, Intent intent) {

        Bundle data = getPushData(intent);

        // Nothing is built unless the bundle has a message or a title key. The missing one then
        // falls back to the app name or a fixed text.
        if (data == null || !(data.containsKey("message") || data.containsKey("title"))) {
            return null;
        }

        String title = data.getString("title", AppContext.getInstance().getResources().getString(R.string.app_name));
        String message = data.getString("message", "Notification received.");
        // The ticker reads as "title: message", for example "Title: text".
        String ticker = String.format(Locale.getDefault(), "%s: %s", title, message);

        Bundle extras = intent.getExtras();

        // Random request codes keep each PendingIntent distinct. Intents that differ only in
        // extras count as equal, so with equal codes FLAG_UPDATE_CURRENT would overwrite the
        // extras of an earlier notification's intents.
        Random random = new Random();
        int contentIntentRequestCode = random.nextInt();
        int deleteIntentRequestCode = random.nextInt();

        String packageName = context.getPackageName();

        // Both intents are broadcasts restricted to this package, so the tap and the dismiss
        // return to the app as OPEN and DELETE actions.
        Intent contentIntent = new Intent(ACTION_PUSH_OPEN);
        contentIntent.putExtras(extras);
        contentIntent.setPackage(packageName);

        Intent deleteIntent = new Intent(ACTION_PUSH_DELETE);
        deleteIntent.putExtras(extras);
        deleteIntent.setPackage(packageName);

        PendingIntent pendingContentIntent = PendingIntent.getBroadcast(context,
                contentIntentRequestCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context,
                deleteIntentRequestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentTitle(title)
                .setContentText(message)
                .setTicker(ticker)
                .setSmallIcon(getSmallIconId(context, intent))
                .setLargeIcon(getLargeIcon(context, intent))
                .setContentIntent(pendingContentIntent)
                .setDeleteIntent(pendingDeleteIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        // Messages longer than the limit get BigTextStyle so the full text shows when expanded. A
        // 40-character message is expanded and a 38-character one is not.
        if (message != null && message.length() > SMALL_NOTIFICATION_MAX_CHARACTER_LIMIT) {
            builder.setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(message));
        }
        return builder.build();
    }

    /**
     * Message length above which the expanded big-text style is applied.
     */
    protected static final int SMALL_NOTIFICATION_MAX_CHARACTER_LIMIT = 38;

    /**
     * Single-chat notification, used when there are no new stored messages. The Chat rides in both
     * intents under BundleExtra.EXTRA_OBJECT1. getSmallIconId is called with a null intent, so
     * overrides must accept null.
     */
    protected Notification getNotification(Context context, Chat chat) {
        LogUtils.log("PushLog getNotification", chat.getNickname() + " = " + chat.getLastMessage());
        // The Chat's nickname becomes the title and its last message becomes the text. The same
        // strings are used for the ticker.
        String title = chat.getNickname();
        String message = chat.getLastMessage();
        String ticker = String.format(Locale.getDefault(), "%s: %s", title, message);

        Random random = new Random();
        int contentIntentRequestCode = random.nextInt();
        int deleteIntentRequestCode = random.nextInt();

        String packageName = context.getPackageName();

        Intent contentIntent = new Intent(ACTION_PUSH_OPEN);
        contentIntent.putExtra(BundleExtra.EXTRA_OBJECT1, chat);
        contentIntent.setPackage(packageName);

        Intent deleteIntent = new Intent(ACTION_PUSH_DELETE);
        deleteIntent.putExtra(BundleExtra.EXTRA_OBJECT1, chat);
        deleteIntent.setPackage(packageName);

        PendingIntent pendingContentIntent = PendingIntent.getBroadcast(context, contentIntentRequestCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context, deleteIntentRequestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentTitle(title)
                .setContentText(message)
                .setTicker(ticker)
                .setSmallIcon(getSmallIconId(context, null))
                .setContentIntent(pendingContentIntent)
                .setDeleteIntent(pendingDeleteIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        if (message != null && message.length() > SMALL_NOTIFICATION_MAX_CHARACTER_LIMIT) {
            builder.setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(message));
        }

        // Android 8 and later drop a notification without a channel; this is the inbox one's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
            // pause before the first vibration.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            // The channel id on the builder is what ties the notification to the channel. Creating
            // the channel alone would not attach it.
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return builder.build();
    }

    interface NotificationCreatedCallback {
        void onNotificationCreated(Notification notification);
    }

    /**
     * Runs the database query on AsyncTask's executor, off the calling thread. Each path that
     * completes posts one callback through mHandler.
     */
    public void getInboxNotification(final Context context, final Chat chat, final NotificationCreatedCallback callback) {
        LogUtils.log("PushLog getInboxNotification", chat.getNickname() + " = " + chat.getLastMessage());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<Message> messageList = AppContext.getAppDatabase().messageDao().getNewByChatId(chat.getId());

                // A null or empty list of new messages falls back to the single-message
                // notification, built on mHandler's thread.
                if (messageList == null || messageList.size() == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onNotificationCreated(getNotification(context, chat));
                        }
                    });
                    return;
                }

                String title = chat.getNickname();
                String message = chat.getLastMessage();
                String ticker = String.format(Locale.getDefault(), "%s: %s", title, chat.getLastMessage());

                // At most four message lines are shown. With 6 new messages the title reads
                // "nickname (6 messages)", the number is 4, four lines are added and the summary
                // says "+2 more".
                int NUM_MESSAGES = 4;
                int messageCount = messageList.size();
                int countOverFlow = messageCount - NUM_MESSAGES;
                // A single new message keeps the plain nickname as the title.
                String contentTitle = title + (messageCount > 1 ? " (" + messageCount + " messages)" : "");

                Random random = new Random();
                int contentIntentRequestCode = random.nextInt();
                int deleteIntentRequestCode = random.nextInt();

                String packageName = context.getPackageName();

                Intent contentIntent = new Intent(ACTION_PUSH_OPEN);
                contentIntent.putExtra(BundleExtra.EXTRA_OBJECT1, chat);
                contentIntent.setPackage(packageName);

                Intent deleteIntent = new Intent(ACTION_PUSH_DELETE);
                deleteIntent.putExtra(BundleExtra.EXTRA_OBJECT1, chat);
                deleteIntent.setPackage(packageName);

                PendingIntent pendingContentIntent = PendingIntent.getBroadcast(context, contentIntentRequestCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context, deleteIntentRequestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                builder.setContentTitle(contentTitle)
                        .setContentText(message)
                        .setTicker(ticker)
                        .setSmallIcon(getSmallIconId(context, null))
                        .setContentIntent(pendingContentIntent)
                        .setDeleteIntent(pendingDeleteIntent)
                        .setNumber(messageCount >= NUM_MESSAGES ? NUM_MESSAGES : messageCount)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL);

                if (message != null && message.length() > SMALL_NOTIFICATION_MAX_CHARACTER_LIMIT) {
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                    builder.setChannelId(NOTIFICATION_CHANNEL_ID);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // Constructing InboxStyle with the builder attaches the style to it. Calling
                // build() on the style therefore produces the builder's notification with the
                // inbox lines.
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder).setBigContentTitle(contentTitle);
                String line;
                // Lines are added in the order the DAO returned them, and the loop stops after
                // index NUM_MESSAGES - 1, the fourth line.
                for (int i = 0; i < messageList.size(); i++) {
                    line = messageList.get(i).getMessage();
                    inboxStyle.addLine(line);
                    if (i == NUM_MESSAGES - 1) {
                        break;
                    }
                }

                // countOverFlow is zero or negative for four messages or fewer, so no summary text
                // is set then.
                if (countOverFlow > 0) {
                    inboxStyle.setSummaryText("+" + countOverFlow + " more");
                }

                // Built on the background thread. Only the callback is moved to mHandler's thread.
                final Notification notification = inboxStyle.build();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNotificationCreated(notification);
                    }
                });
            }
        });
    }
}
