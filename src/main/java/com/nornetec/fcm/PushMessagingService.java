/*
 * Receives Firebase data messages, stores each one in the local chat database and tells the app
 * about it through broadcasts. onMessageReceived passes the payload text to processMessage. That
 * method parses it into a PushMessage, creates a chat or updates the existing one, inserts the
 * message and returns the chat, or null when that chat is already open on screen. A non-null chat
 * is then broadcast with ACTION_PUSH_RECEIVE inside this app's package. On Android O and later,
 * the receiver for that broadcast is registered by this service itself. The two deprecated methods
 * build a notification for a chat, one opening ChatActivity directly and one firing open and
 * delete broadcasts.
 */
package com.nornetec.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nornetec.AppContext;
import com.nornetec.ChatActivity;
import com.nornetec.R;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.db.AppDatabase;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.Message;
import com.nornetec.data.models.PushMessage;
import com.nornetec.helpers.ChatHelper;
import com.nornetec.receivers.NewMessageReceiver;
import com.nornetec.utils.ArithmeticUtils;
import com.nornetec.utils.LogUtils;

import java.util.Locale;
import java.util.Random;

public class PushMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM";

    /**
     * Action names and the extra key shared with receivers. The receive action carries the parsed
     * Chat under KEY_PUSH_DATA, while the open and delete actions are fired by the notification
     * built in getNotification.
     */
    public static final String ACTION_PUSH_RECEIVE = "nowme.push.intent.RECEIVE";
    public static final String ACTION_PUSH_OPEN = "nowme.push.intent.OPEN";
    public static final String ACTION_PUSH_DELETE = "nowme.push.intent.DELETE";
    public static final String KEY_PUSH_DATA = "nowme.Data";
    /**
     * Messages longer than this many characters get the expandable big-text style in
     * getNotification. A 38-character message keeps the plain style, while a 39-character one
     * expands.
     */
    protected static final int SMALL_NOTIFICATION_MAX_CHARACTER_LIMIT = 38;

    /**
     * Set only on Android O and later, so onDestroy checks it for null before unregistering.
     */
    private PushBroadcastReceiver mPushBroadcastReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver for ACTION_PUSH_RECEIVE is registered at runtime only from Android O on,
        // and it stays registered for the life of the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPushBroadcastReceiver = new PushBroadcastReceiver();
            registerReceiver(mPushBroadcastReceiver, new IntentFilter(PushMessagingService.ACTION_PUSH_RECEIVE));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that was never registered, which is the case on
        // versions before O.
        if (mPushBroadcastReceiver != null) unregisterReceiver(mPushBroadcastReceiver);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Chat chat;
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // The data map is passed as its toString() text, which processMessage then parses with
            // Gson.
            chat = processMessage(remoteMessage.getData().toString());
            // A null chat means the payload did not parse or the chat is open on screen, and
            // nothing is broadcast then.
            if (chat != null) {
                LogUtils.log("PushLog onMessageReceived", chat.getNickname() + " = " + chat.getLastMessage());

                Intent intent = new Intent(PushMessagingService.ACTION_PUSH_RECEIVE);
                intent.putExtra(KEY_PUSH_DATA, chat);
                // setPackage limits delivery of the broadcast to this app.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Notification payloads are only logged; no chat data is taken from them.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Deprecated
    private void sendNotification(String messageBody, String chatName, Chat chat) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra(BundleExtra.EXTRA_OBJECT1, chat);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent,
        // replacing its chat extra with the latest chat.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(messageBody)
                        .setContentText(chatName)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{500, 500, 500, 500, 500})
                        .setLights(Color.BLUE, 1, 1)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        // The notification id is the participant id narrowed to int by
        // ArithmeticUtils.safeLongToInt.
        PushNotificationManager.getInstance().showNotification(this, notificationBuilder.build(),
                ArithmeticUtils.safeLongToInt(chat.getParticipantId()));
    }

    @Deprecated
    protected android.app.Notification getNotification(Context context, Chat chat) {
        String title = chat.getNickname();
        String message = chat.getLastMessage();
        String ticker = String.format(Locale.getDefault(), "%s: %s", title, message);

        // Random request codes give each notification its own pair of PendingIntents. With equal
        // codes and equal intents they would be shared, and FLAG_UPDATE_CURRENT would overwrite
        // the earlier chat extra.
        Random random = new Random();
        int openContentIntentId = random.nextInt();
        int deleteIntentId = random.nextInt();

        String packageName = context.getPackageName();
        // Open and delete go out as broadcasts limited to this package, each carrying the chat,
        // rather than starting an activity directly.
        Intent openContentIntent = new Intent(ACTION_PUSH_OPEN);
        openContentIntent.putExtra(BundleExtra.EXTRA_OBJECT1, chat);
        openContentIntent.setPackage(packageName);

        Intent deleteIntent = new Intent(ACTION_PUSH_DELETE);
        deleteIntent.putExtra(BundleExtra.EXTRA_OBJECT1, chat);
        deleteIntent.setPackage(packageName);

        PendingIntent pendingOpenIntent = PendingIntent.getBroadcast(context, openContentIntentId, openContentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context, deleteIntentId, deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentTitle(title)
                .setContentText(message)
                .setTicker(ticker)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingOpenIntent)
                .setDeleteIntent(pendingDeleteIntent)
                .setAutoCancel(true)
                .setDefaults(android.app.Notification.DEFAULT_ALL);

        // If message is non-empty and longer than the small notification limit
        // Show BigTextStyle notification by default
        if (message != null && message.length() > SMALL_NOTIFICATION_MAX_CHARACTER_LIMIT) {
            notificationBuilder.setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(message));
        }
        return notificationBuilder.build();
    }

    private Chat processMessage(String messageString) {
        Chat chat = null;
        PushMessage message;

        // Only fields marked with Gson's @Expose annotation are read from the payload.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        message = gson.fromJson(messageString, PushMessage.class);

        // A null parse result skips all database work, and the method returns null.
        if (message != null) {
            // The Chat built from the push supplies the session id the message needs. It is stored
            // only when no local chat matches the payload's chat id.
            chat = new Chat(message);
            Message insertMsg = new Message(message, chat.getSessionId());
            Chat tempChat;
            Chat existChat;

            AppDatabase database = AppContext.getAppDatabase();
            // Local chats are matched by the server chat id carried in the message object.
            existChat = database.chatDao().getByOnlineId(message.getMessageObject().getChatId());
            if (existChat == null) {
                // A local chat for the same session and participant that lacks this online id is
                // deleted first, so the new chat takes its place.
                tempChat = database.chatDao().getByParticipantId(chat.getSessionId(), chat.getParticipantId());
                if (tempChat != null) ChatHelper.deleteChat(this, tempChat);

                // The row id returned by insert becomes the chat's and the message's id, so the
                // message insert must come after the chat insert.
                chat.setId(database.chatDao().insert(chat));
                insertMsg.setChatId(chat.getId());
                database.messageDao().insertAll(insertMsg);
                NewMessageReceiver.sendBroadcast(this, NewMessageReceiver.ACTION_NEW_MESSAGE, chat.getParticipantId());
            } else {
                // The existing chat takes its last-message fields from the new message, and its
                // unread count grows by one, for example from 3 to 4.
                existChat.setLastMessageId(insertMsg.getMessageId());
                existChat.setLastMessage(insertMsg.getMessage());
                existChat.setLastMessageTime(insertMsg.getMessageTime());
                existChat.setNewMessages(existChat.getNewMessages() + 1);
                existChat.setLastMessageType(insertMsg.getMessageType());
                database.chatDao().updateAll(existChat);

                // The message is linked to the stored chat's local id rather than to the chat
                // built from the push.
                insertMsg.setChatId(existChat.getId());
                database.messageDao().insertAll(insertMsg);
                NewMessageReceiver.sendBroadcast(this, NewMessageReceiver.ACTION_NEW_MESSAGE, existChat.getParticipantId());
                // The stored chat is what gets returned and broadcast.
                chat = existChat;
            }

            // Is Chat screen visible / opened
            if (AppContext.isChatScreenOn(this)) {
                // If current opened chat is the same as the one received from push notification
                if (AppContext.getChatSessionId(this) == chat.getSessionId() && AppContext.getChatParticipantId(this) == chat.getParticipantId()) {
                    // The database writes and the new-message broadcast have already happened at
                    // this point. Only the ACTION_PUSH_RECEIVE broadcast is skipped when this
                    // exact session and participant are on screen.
                    chat = null;
                }
            }
        }
        return chat;
    }
}
