/*
 * Sends a chat message from a second user through the server's API, hands the server's newest push
 * data to PushMessagingService as a RemoteMessage, and checks what the app does with it: the Room
 * rows, the two broadcasts, the notification, and the chain of screens its content intent opens.
 * Each test starts from twoUsers, which signs Ana in on the device and makes an account and a
 * session for Bo through the API. StackInstrumentation is named in @Config so that the intents
 * started through the notification are recorded. The second test shows that when the sender's chat
 * is already on screen, the message is stored as read and no notification is posted.
 */
package com.nornetec.fcm;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.nornetec.AppContext;
import com.nornetec.AppTestCase;
import com.nornetec.ChatActivity;
import com.nornetec.HomeActivity;
import com.nornetec.R;
import com.nornetec.SessionActivity;
import com.nornetec.SplashActivity;
import com.nornetec.data.db.AppDatabase;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.Message;
import com.nornetec.data.models.Session;
import com.nornetec.receivers.NewMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: a push from the server stored, broadcast and notified, and its notification opening that chat. */
@Config(shadows = PushJobsTest.StackInstrumentation.class)
public class PushJobsTest extends AppTestCase {

    /**
     * TaskStackBuilder starts its stack through execStartActivitiesAsUser, which Robolectric passes to no activity
     * manager; this records the stack as the device would start it.
     */
    @Implements(Instrumentation.class)
    public static class StackInstrumentation extends ShadowInstrumentation {
        @Implementation
        protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
                Intent[] intents, Bundle options, int userId) {
            // Hands the stack to the shadow's execStartActivities, which records each intent so
            // the test can read it back with getNextStartedActivity; the user id is not passed on.
            execStartActivities(who, contextThread, token, target, intents, options);
            return 0;
        }
    }

    /**
     * Counts setups so that each one registers new addresses: the first makes ana1 and bo1 at
     * push.test, the second ana2 and bo2. The second test reuses the current value for its third
     * user.
     */
    private static int sUsers;
    private Session me, other;
    private String otherToken;

    @Before
    public void twoUsers() throws Exception {
        int n = ++sUsers;
        // Ana is signed in through signInWithSession. For Bo only an account and a session are
        // made, and his access token is kept so that pushFromOther can send as Bo.
        me = signInWithSession("ana" + n + "@push.test", "Ana");
        otherToken = account("bo" + n + "@push.test", "password1");
        other = openSession(otherToken, "Bo");
    }

    private static <T> T off(Callable<T> work) throws Exception {
        // Runs the work on a new single-thread executor and blocks until it ends, returning its
        // value or throwing ExecutionException on failure. It is used for Room calls, which Room
        // refuses on the main thread by default, and for the service callback.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static AppDatabase db() {
        return AppContext.getAppDatabase();
    }

    /** The other user writes; the server's push reaches the service as the host hands it over. */
    private void pushFromOther(String text) throws Exception {
        body(api().sendMessage(otherToken, me.getSessionId(), text, 0, 0));
        List<Map<String, String>> pushes = backend.pushes();
        // The last entry of pushes() is the newest push data, and it is taken as the push for the
        // message just sent to Ana's session.
        RemoteMessage push = new RemoteMessage("server", pushes.get(pushes.size() - 1));
        ServiceController<PushMessagingService> service = Robolectric.buildService(PushMessagingService.class).create();
        // The callback runs off the main thread, as Firebase delivers it, and pushFromOther
        // continues only once it has returned.
        off(() -> {
            service.get().onMessageReceived(push);
            return null;
        });
        // Idling the main looper runs what was posted to it before the service is destroyed and
        // the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent lastBroadcast(String action) {
        // Returns the most recent broadcast with the action, or null when none was sent, because
        // later matches overwrite earlier ones in the loop.
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found = intent;
        }
        return found;
    }

    private static Intent next(Activity activity) {
        // The next activity start recorded for the given activity, or null when it has started
        // none.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aPushIsStoredBroadcastAndNotifiedAndItsNotificationOpensThatChat() throws Exception {
        pushFromOther("Hi Ana");

        // The chat row is looked up by Ana's and Bo's session ids, and its last message must be
        // the pushed text.
        Chat chat = off(() -> db().chatDao().getByParticipantId(me.getSessionId(), other.getSessionId()));
        assertEquals("Hi Ana", chat.getLastMessage());
        List<Message> messages = off(() -> db().messageDao().getAllByChatId(chat.getId()));
        assertEquals(1, messages.size());
        // No chat is open on screen, so the stored message stays unread.
        assertFalse(messages.get(0).isRead());
        // The new-message broadcast names the sender's session, while the push broadcast carries
        // the stored Chat, which is matched on its row id.
        assertEquals(other.getSessionId(), lastBroadcast(NewMessageReceiver.ACTION_NEW_MESSAGE).getLongExtra(NewMessageReceiver.SESSION_ID, 0));
        assertEquals(chat.getId(), ((Chat) lastBroadcast(PushMessagingService.ACTION_PUSH_RECEIVE).getParcelableExtra(PushMessagingService.KEY_PUSH_DATA)).getId());

        // The notification count is waited on rather than read at once.
        waitFor(() -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals(PushBroadcastReceiver.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertEquals("Bo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text lines hold exactly one message: Arrays.toString of a one-element array gives
        // [Hi Ana].
        assertEquals("[Hi Ana]", Arrays.toString(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));

        // Firing the content intent and idling the looper starts the task stack through
        // StackInstrumentation, and the first start it records is the splash screen.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Each screen is built from the intent its predecessor started and must start the next
        // one, which gives splash, home, session and chat in that order.
        Intent home = next(Robolectric.buildActivity(SplashActivity.class, splash).setup().get());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Intent session = next(Robolectric.buildActivity(HomeActivity.class, home).setup().get());
        assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
        Intent open = next(Robolectric.buildActivity(SessionActivity.class, session).setup().get());
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // The chat opened from the notification is with Bo and comes to list the single stored
        // message.
        assertEquals("Bo", ((TextView) activity.findViewById(R.id.nickname)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theOpenChatGetsNoNotificationAndAnotherOpenChatTheSingleOne() throws Exception {
        // A chat screen with Bo is built from an intent that carries Bo's Session under this extra
        // key.
        Intent intent = new Intent(app, ChatActivity.class).putExtra("menow.intent.EXTRA_OBJECT2", other);
        // The same chat on screen
        Robolectric.buildActivity(ChatActivity.class, intent).setup();
        pushFromOther("Hi Ana");
        // With that chat on screen, the message is stored as already read, and neither the push
        // broadcast nor a notification follows.
        assertTrue(off(() -> db().messageDao().getAll()).get(0).isRead());
        assertNull(lastBroadcast(PushMessagingService.ACTION_PUSH_RECEIVE));
        assertTrue(notifications().isEmpty());

        // Another participant's chat on screen
        Session third = openSession(account("cy" + sUsers + "@push.test", "password1"), "Cy");
        // A later chat screen with Cy, a third user numbered like this setup's pair, is built
        // after the first one, and Bo's next message then does notify.
        Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("menow.intent.EXTRA_OBJECT2", third)).setup();
        pushFromOther("Again");
        waitFor(() -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals(PushBroadcastReceiver.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        // The one notification carries only the second text, Again, in EXTRA_TEXT; the message
        // read on screen adds nothing to it.
        assertEquals("Again", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
