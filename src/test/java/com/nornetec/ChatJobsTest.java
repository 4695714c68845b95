/*
 * Exercises the chats list, the chat screen and the media viewer between two users whose accounts
 * and live sessions exist on the loopback backend: before each test one user is signed in with a
 * stored session and a second gets an account and session of its own. Messages from the other user
 * go through the API and then through PushMessagingService as a push, which writes them into Room;
 * Room is read on worker threads because it refuses the main thread. Screens are driven by clicks,
 * touches and picks from dialogs while the main looper is idled or advanced by hand, and waitFor
 * polls the looper and the database until the app's background work lands. Private fields and the
 * looper's queue are reached through ReflectionHelpers where no view shows the state.
 */
package com.nornetec;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.messaging.RemoteMessage;
import com.nornetec.adapters.ChatsRecyclerAdapter;
import com.nornetec.adapters.MessagesRecyclerAdapter;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.SubscriptionStore;
import com.nornetec.data.db.AppDatabase;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.Message;
import com.nornetec.data.models.Session;
import com.nornetec.fcm.PushMessagingService;
import com.nornetec.backend.Backend;
import com.nornetec.utils.ApiUtils;
import com.nornetec.v1.ChatActivityOld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 to 14: the chats list, the chat screen and the media viewer, between two users' live sessions on the
 * backend replacement.
 */
public class ChatJobsTest extends AppTestCase {

    /**
     * Counts the tests of this class so each gets new e-mail addresses; the backend lives for the
     * whole class, so a reused address would already be registered.
     */
    private static int sUsers;
    private Session me, other;
    private String myToken, otherToken;

    @Before
    public void twoUsers() throws Exception {
        int n = ++sUsers;
        me = signInWithSession("ana" + n + "@mail.test", "Ana");
        // signInWithSession left the token in AuthStore; it is read back here for direct API calls
        // as this user.
        myToken = AuthStore.getAccessToken(app);
        otherToken = account("bo" + n + "@mail.test", "password1");
        other = openSession(otherToken, "Bo");
    }

    @After
    public void restoreLifetime() {
        // The session lifetime is backend state kept across the class; the expiry test shortens
        // it, and this puts the default back after every test, passing or not.
        backend.setSessionLifetime(Backend.DEFAULT_SESSION_LIFETIME);
    }

    // Room refuses the main thread; the app reads it from workers too.
    private static <T> T off(Callable<T> work) throws Exception {
        // Each call makes a new single-thread executor and blocks on the result, so the work runs
        // off the calling thread and an exception in it comes back wrapped by get.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /**
     * waitFor's BooleanSupplier cannot throw checked exceptions, so a failing Room read becomes an
     * AssertionError that ends the test.
     */
    private static boolean db(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list, so callers use it only after something has been recorded.
        return list.get(list.size() - 1);
    }

    private static AppDatabase database() {
        return AppContext.getAppDatabase();
    }

    private static List<Message> messages() throws Exception {
        return off(() -> database().messageDao().getAll());
    }

    private static List<Chat> chats() throws Exception {
        return off(() -> database().chatDao().getAll());
    }

    /**
     * True only when exactly count messages are stored and the last has status 2, the value tests
     * wait for as sent; callers pass a count of at least 1.
     */
    private static boolean sent(int count) throws Exception {
        List<Message> list = messages();
        return list.size() == count && list.get(count - 1).getStatus() == 2;
    }

    /** The user's basic plan as the store holds it, verified by the server as after a purchase. */
    private void paid() throws Exception {
        // Both halves of a paid plan: a purchase the billing client will report and a server
        // verifier that accepts any product and token, then the subscription update; the base
        // class clears both after each test.
        BillingClient.sTestPurchases.add(new Purchase("subscription_basic", "paid-" + myToken));
        backend.setPurchaseVerifier((product, token) -> true);
        body(api().updateSubscription(myToken, "android", "subscription_basic", "paid-" + myToken));
    }

    /** The other user sends a message; its push reaches this device as the host hands it over. */
    private Chat received(String text, String type, File media) throws Exception {
        // Sent as the other user to this user's session id, with "0" for the two numeric parts and
        // a null media part for text; body fails the test unless the server accepts it.
        body(api().sendMessage(otherToken, ApiUtils.createPartFromString(String.valueOf(me.getSessionId())),
                ApiUtils.createPartFromString(text), ApiUtils.createPartFromString("0"),
                ApiUtils.createPartFromString("0"), ApiUtils.createPartFromString(type),
                media == null ? null : ApiUtils.prepareFilePart("media", media.getPath(), null), null));
        // The backend records each push it would deliver; the newest is this message's.
        Map<String, String> push = last(backend.pushes());
        // A new service for each push, created here and destroyed once the push is handled.
        ServiceController<PushMessagingService> service = Robolectric.buildService(PushMessagingService.class).create();
        // Called off the main thread, so the service may write to Room directly.
        off(() -> {
            service.get().onMessageReceived(new RemoteMessage("server", push));
            return null;
        });
        // Runs what the service posted back to the main looper before the service is destroyed.
        idle();
        service.destroy();
        // The chat row the push created or updated for this pair of sessions, read after the
        // writes above have ended.
        return off(() -> database().chatDao().getByParticipantId(me.getSessionId(), other.getSessionId()));
    }

    private ActivityController<ChatActivity> open(String key, Parcelable extra) {
        Intent intent = new Intent(app, ChatActivity.class);
        intent.putExtra(key, extra);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // With a purchase pending in the billing client, the screen's subscription lookup must
        // finish before typing, or a send would be treated as unpaid.
        if (!BillingClient.sTestPurchases.isEmpty()) {
            waitFor(() -> SubscriptionStore.getInstance().getCurrentSubscription() != null);
        }
        // The screen's first lookups end before the test types, as they do before a person types.
        settleAppWork();
        return controller;
    }

    private ChatActivity openWithOther() {
        // The other user's Session under EXTRA_OBJECT2 opens a chat by participant, with no local
        // chat row needed; tests below pass a Chat under EXTRA_OBJECT1 instead.
        return open("menow.intent.EXTRA_OBJECT2", other).get();
    }

    private ActivityController<ChatActivityOld> openOld(String key, Parcelable extra) {
        // The older chat screen, opened with the same intent keys, for tests that check both
        // screens behave alike.
        return Robolectric.buildActivity(ChatActivityOld.class, new Intent(app, ChatActivityOld.class).putExtra(key, extra)).setup();
    }

    /** The attach button's gallery choice, and the file the gallery hands back. */
    private static void fromGallery(ChatActivity activity, File file) {
        // The attach button opens a choice sheet; picking the gallery entry starts a picker for a
        // result, which is answered with the file's URI.
        activity.findViewById(R.id.attach_button).performClick();
        pick(activity.getString(R.string.select_from_gallery));
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void type(ChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.message)).setText(text);
        // The same button records a voice note while held, as a later test shows; a click sends
        // the typed text.
        activity.findViewById(R.id.send_button).performClick();
    }

    private static TextView text(View root, String text) {
        // Depth-first search of the view tree for a TextView whose text equals the string exactly;
        // the first match is returned, or null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(Activity activity, int textId) {
        // Searches the whole decor view, so snackbars attached to the window are found as well as
        // the layout's own views.
        return text(activity.getWindow().getDecorView(), activity.getString(textId)) != null;
    }

    /** Picks an entry of the sheet menu or dialog list on screen. */
    private static void pick(String title) {
        // Works on the latest shown dialog: an AlertDialog with a list is clicked by item,
        // anything else such as a sheet by the TextView carrying the title, which throws on null
        // if absent.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
            ListView list = ((AlertDialog) dialog).getListView();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Every matching entry is clicked; performItemClick with a null view passes the
                // index as both position and id.
                if (title.equals(list.getAdapter().getItem(i).toString())) list.performItemClick(null, i, i);
            }
        } else {
            text(dialog.getWindow().getDecorView(), title).performClick();
        }
        // The pick's handler and what it posts have run before the test goes on.
        idle();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Robolectric does not lay views out by itself; measuring and laying out the list at 480
        // by 1600 makes it create holders for the rows that fit, and a position with no holder
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Object listed(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Messages come straight from the adapter's items; a chat is read from its holder's chat
        // field, which needs the row laid out.
        return list.getAdapter() instanceof MessagesRecyclerAdapter ? ((MessagesRecyclerAdapter) list.getAdapter()).getItem(position)
                : ((ChatsRecyclerAdapter.ListViewHolder) list.getChildViewHolder(row(activity, position))).chat;
    }

    private static int rows(Activity activity) {
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        // -1 while no adapter is set, so a wait for 0 rows cannot pass before the list exists.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    // Job 12: the chats list

    @Test
    public void chatsListShowsLocalChatsNewestFirstDropsThoseTheServerNoLongerKnowsAndOpensOne() throws Exception {
        Chat known = received("Hi Ana", null, null);
        // A row inserted by hand for a participant the server has no chat with, 60 newer than the
        // real chat, so it sorts first.
        Chat gone = new Chat();
        gone.setSessionId(me.getSessionId());
        gone.setParticipantId(other.getSessionId() + 1000);
        gone.setChatId(987654);
        gone.setNickname("Gone");
        gone.setThumb("gone.jpg");
        gone.setLastMessageTime(known.getLastMessageTime() + 60);
        off(() -> database().chatDao().insert(gone));

        ChatsActivity activity = Robolectric.buildActivity(ChatsActivity.class).setup().get();
        waitFor(() -> rows(activity) == 2);
        assertEquals("Gone", ((TextView) row(activity, 0).findViewById(R.id.text)).getText().toString());
        assertEquals("Bo", ((TextView) row(activity, 1).findViewById(R.id.text)).getText().toString());

        // 150 ms on the looper lets the list's first sync run; its answer lacks the hand-made
        // chat, which is then dropped from Room and the list.
        later(150);
        waitFor(() -> db(() -> chats().size() == 1) && rows(activity) == 1);
        assertEquals(known.getChatId(), chats().get(0).getChatId());

        // The remaining row opens ChatActivity with its Chat under EXTRA_OBJECT1.
        row(activity, 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(known.getChatId(), ((Chat) next.getParcelableExtra("menow.intent.EXTRA_OBJECT1")).getChatId());
    }

    @Test
    public void aLongPressOnAChatReportsBlocksUnblocksAndDeletesIt() throws Exception {
        Chat chat = received("Hi Ana", null, null);
        ChatsActivity activity = Robolectric.buildActivity(ChatsActivity.class).setup().get();
        waitFor(() -> rows(activity) == 1);

        // Each long press opens the row's menu, whose entries are picked by their string
        // resources.
        row(activity, 0).performLongClick();
        pick(activity.getString(R.string.label_report));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The report reasons come as an AlertDialog list; the backend records the reported session
        // id.
        pick("Spam");
        waitFor(() -> shows(activity, R.string.report_sent));
        assertEquals(other.getSessionId(), last(backend.reports()).get("session_id").getAsLong());

        row(activity, 0).performLongClick();
        pick(activity.getString(R.string.label_block));
        waitFor(() -> rows(activity) == 1 && ((Chat) listed(activity, 0)).isBlocked());
        // While blocked, the server refuses the other user's message with HTTP 400; this
        // sendMessage overload takes plain values.
        assertEquals(400, api().sendMessage(otherToken, me.getSessionId(), "Hey", 0, chat.getChatId()).execute().code());

        row(activity, 0).performLongClick();
        pick(activity.getString(R.string.unblock));
        waitFor(() -> rows(activity) == 1 && !((Chat) listed(activity, 0)).isBlocked());
        // After unblocking, body requires the same send to succeed.
        body(api().sendMessage(otherToken, me.getSessionId(), "Hey", 0, chat.getChatId()));

        row(activity, 0).performLongClick();
        pick(activity.getString(R.string.label_delete_chat));
        // Deleting removes the chat and its messages from Room and empties the list, which then
        // shows its empty-state text.
        waitFor(() -> db(() -> chats().isEmpty() && messages().isEmpty()) && rows(activity) == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text1).getVisibility());
    }

    /** The chats list's sync rounds waiting on the main looper. */
    private static int syncsWaiting() {
        // Walks the main looper's private queue from its mMessages head along next, counting
        // posted Runnables whose class is named SyncRunnable, one for each pending round.
        int n = 0;
        android.os.Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.getCallback() != null && m.getCallback().getClass().getSimpleName().equals("SyncRunnable")) n++;
        return n;
    }

    /** Holds the app's background work until the returned latch is counted down. */
    private static java.util.concurrent.CountDownLatch holdBackground() {
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so this blocking task holds every task
        // queued after it until countDown.
        android.os.AsyncTask.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        return hold;
    }

    /** Waits for the background work queued so far: AsyncTask.execute runs its tasks one at a time. */
    private static void backgroundDone() throws Exception {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // Queued behind the rest, this task runs only after all earlier ones end; 15 seconds
        // without it fails the test.
        android.os.AsyncTask.execute(done::countDown);
        assertTrue(done.await(15, java.util.concurrent.TimeUnit.SECONDS));
    }

    private static android.support.v4.app.Fragment chatsList(ChatsActivity activity) {
        // The chats list fragment, found by its "chats" tag.
        return activity.getSupportFragmentManager().findFragmentByTag("chats");
    }

    @Test
    public void pullingTheChatsListToRefreshLeavesNoObserverOnTheEarlierData() throws Exception {
        ChatsActivity activity = Robolectric.buildActivity(ChatsActivity.class).setup().get();
        waitFor(() -> rows(activity) == 0);
        // The LiveData the fragment observes before the refresh; afterwards it must have no
        // observers, so only the new data drives the list.
        android.arch.lifecycle.LiveData<?> first = ReflectionHelpers.getField(chatsList(activity), "mChatsData");
        android.support.v4.widget.SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // The layout's private listener is called directly, as the swipe gesture would call it.
        ReflectionHelpers.<android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertFalse(first.hasObservers());
    }

    @Test
    public void aSyncAnsweredAfterAPauseAndResumeLeavesOneSyncRound() throws Exception {
        // One chat, so the sync has something to ask about.
        received("Hi Ana", null, null);
        // Holding background work before the screen opens keeps the first sync's database read
        // waiting until the looper is past the sync's delay.
        java.util.concurrent.CountDownLatch hold = holdBackground();
        ActivityController<ChatsActivity> controller = Robolectric.buildActivity(ChatsActivity.class).setup();
        waitFor(() -> rows(controller.get()) == 1);
        later(150); // the first sync's read waits
        hold.countDown();
        backgroundDone();
        shadowOf(Looper.getMainLooper()).idle(); // its request is sent
        // Pausing and resuming while the request is out is the case checked: once it answers,
        // exactly one sync round may be queued.
        controller.pause().resume();
        ProgressBar progress = controller.get().findViewById(R.id.progress_bar);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(1, syncsWaiting());
    }

    @Test
    public void aSyncReadReturningAfterTheChatsViewIsGoneIsDropped() throws Exception {
        java.util.concurrent.CountDownLatch hold = holdBackground();
        ChatsActivity activity = Robolectric.buildActivity(ChatsActivity.class).setup().get();
        later(150); // the first sync's read waits
        // The fragment is detached, taking its view away, while its first read is held; when the
        // read returns, no sync round is posted.
        activity.getSupportFragmentManager().beginTransaction().detach(chatsList(activity)).commitNow();
        hold.countDown();
        backgroundDone();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, syncsWaiting());
    }

    /** The chats list's updateSnackBar, as a screen would call it on its fragment. */
    private static boolean updateSnackBar(ChatsActivity activity, String text, int duration, int actionId) {
        // updateSnackBar is private, so it is called by reflection with its exact parameter types;
        // the tests read its result as true when a snackbar already shown was updated and false
        // when a new one was made.
        return ReflectionHelpers.callInstanceMethod(chatsList(activity), "updateSnackBar",
                ReflectionHelpers.ClassParameter.from(View.class, chatsList(activity).getView()),
                ReflectionHelpers.ClassParameter.from(String.class, text), ReflectionHelpers.ClassParameter.from(int.class, duration),
                ReflectionHelpers.ClassParameter.from(int.class, actionId), ReflectionHelpers.ClassParameter.from(View.OnClickListener.class, null));
    }

    @Test
    public void aShownSnackbarIsUpdatedWithoutAnAction() throws Exception {
        ChatsActivity activity = Robolectric.buildActivity(ChatsActivity.class).setup().get();
        // The first call has nothing to update; the second finds the snackbar still shown.
        assertFalse(updateSnackBar(activity, "Saving", android.support.design.widget.Snackbar.LENGTH_LONG, 0));
        assertTrue(updateSnackBar(activity, "Saved", android.support.design.widget.Snackbar.LENGTH_LONG, 0));
    }

    @Test
    public void aSnackbarThatTimedOutIsShownAnewOnUpdate() throws Exception {
        ChatsActivity activity = Robolectric.buildActivity(ChatsActivity.class).setup().get();
        updateSnackBar(activity, "Saving", android.support.design.widget.Snackbar.LENGTH_SHORT, 0);
        // 5 seconds outlasts LENGTH_SHORT, so the first snackbar is gone: the update returns false
        // and shows a new one, with the retry action.
        later(5000);
        assertFalse(updateSnackBar(activity, "Saved", android.support.design.widget.Snackbar.LENGTH_LONG, R.string.retry));
        assertTrue(ReflectionHelpers.<android.support.design.widget.Snackbar>getField(chatsList(activity), "mSnackBar").isShownOrQueued());
    }

    // Job 13: the chat

    @Test
    public void sendsTextAndISeeYouThenCountsDownTheChat() throws Exception {
        // Paid, since an unpaid user is sent to subscribe instead of sending.
        paid();
        ChatActivity activity = openWithOther();

        type(activity, "Hello");
        // Polls Room on the real clock without running the looper, to catch the message at status
        // 1, before the server's answer moves it to 2.
        long end = System.currentTimeMillis() + 5000;
        while (messages().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals(1, messages().get(0).getStatus());
        // Then waits for the send to finish and the chat row to get a positive online id from the
        // server.
        waitFor(() -> db(() -> sent(1) && chats().get(0).getChatId() > 0));
        Chat chat = off(() -> database().chatDao().getByOnlineId(messages().get(0).getMessageChatId()));
        assertEquals(other.getSessionId(), chat.getParticipantId());
        // The other user's copy of the chat on the server carries the same last message.
        assertEquals("Hello", body(api().syncChats(otherToken, "[" + chat.getChatId() + "]")).get(0).getLastMessage().getMessage());

        // The eye button sends a second message, which the server stores with iSeeYou set to 1.
        activity.findViewById(R.id.eye_button).performClick();
        waitFor(() -> db(() -> sent(2)));
        assertEquals(1, body(api().syncChats(otherToken, "[" + chat.getChatId() + "]")).get(0).getLastMessage().getiSeeYou());

        // The send callback starts the sync from a worker thread, so the clock moves on while the test waits for it.
        waitFor(() -> {
            later(150);
            // The pattern fixes the hours at 23 and takes any two-digit minutes and seconds.
            return ((TextView) activity.findViewById(R.id.status)).getText().toString().matches("23 Hrs \\d\\d Min \\d\\d Sec");
        });
    }

    @Test
    public void anUnpaidUserIsSentToSubscribeInsteadOfSending() throws Exception {
        // Without paid() the send is stopped by a dialog that leads to SubscribeActivity, and
        // nothing is stored.
        ChatActivity activity = openWithOther();
        type(activity, "Hello");

        assertEquals(activity.getString(R.string.you_need_to_subscribe), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(messages().isEmpty());
    }

    @Test
    public void aBlockedParticipantIsOfferedUnblockAndTheFailedMessageIsResentByATap() throws Exception {
        paid();
        ChatActivity activity = openWithOther();
        // Blocks the other user from the chat's more menu.
        activity.findViewById(R.id.more_button).performClick();
        pick(activity.getString(R.string.label_block));
        waitFor(() -> shows(activity, R.string.chat_blocked));
        // A person taps its OK, which ends it before the next one, which would otherwise queue behind it
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        waitFor(() -> !shows(activity, R.string.chat_blocked));

        type(activity, "Hello");
        // The message is stored with status 4 and a dialog offers unblocking; its positive button
        // unblocks.
        waitFor(() -> db(() -> messages().size() == 1 && messages().get(0).getStatus() == 4));
        assertEquals("You have blocked Bo. Unblock to send messages.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shows(activity, R.string.chat_unblocked));

        waitFor(() -> rows(activity) == 1 && ((Message) listed(activity, 0)).getStatus() == 4);
        // With the user unblocked, a tap on the failed row sends it again and it reaches status 2.
        row(activity, 0).performClick();
        waitFor(() -> db(() -> sent(1)));
    }

    @Test
    public void sendsALargePictureCompressedAndTellsOfAnUnsupportedFile() throws Exception {
        paid();
        ChatActivity activity = openWithOther();
        File large = new File(app.getFilesDir(), "large.jpg"); // a photo in the gallery
        // Random pixels with seed 1 compress poorly and give the same file on each run; the size
        // check confirms it is over 1024 * 1000 bytes before sending.
        BufferedImage image = new BufferedImage(1400, 1400, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < 1400; y++) for (int x = 0; x < 1400; x++) image.setRGB(x, y, random.nextInt());
        ImageIO.write(image, "jpg", large);
        assertTrue(large.length() > 1024 * 1000);

        // Granted beforehand, so the gallery pick is not held up by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fromGallery(activity, large);
        waitFor(() -> db(() -> sent(1)));
        Message picture = messages().get(0);
        assertEquals("image", picture.getMessageType());
        // The uploaded size comes from the backend's Content-Length for the media URL and must be
        // below the original's.
        long uploaded = new URL(picture.getMediaUrl()).openConnection().getContentLengthLong();
        assertTrue(uploaded > 0 && uploaded < large.length());

        File text = new File(app.getFilesDir(), "notes.txt");
        // An empty .txt file, which the chat answers with its unsupported-media toast.
        new FileOutputStream(text).close();
        int toasts = ShadowToast.shownToastCount();
        fromGallery(activity, text);
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals(activity.getString(R.string.media_unsupported), ShadowToast.getTextOfLatestToast());
        // It is marked failed before the toast, and stays so, open to a tap, when a tap tries it again
        assertEquals(4, messages().get(1).getStatus());
        waitFor(() -> rows(activity) == 2 && ((Message) listed(activity, 1)).getStatus() == 4);
        // The tap shows the same toast again and leaves the status at 4.
        row(activity, 1).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals(4, messages().get(1).getStatus());
    }

    @Test
    public void aSentPictureRowRecycledForASentVoiceNoteKeepsTheVoiceIcon() throws Exception {
        // A picture really sent, so its media URL exists on the server; the rows below go into
        // Room directly and are not sent.
        String url = body(api().sendMessage(myToken, ApiUtils.createPartFromString(String.valueOf(other.getSessionId())),
                ApiUtils.createPartFromString("Picture"), ApiUtils.createPartFromString("0"), ApiUtils.createPartFromString("0"),
                ApiUtils.createPartFromString("image"), ApiUtils.prepareFilePart("media", picture("beach").getPath(), null), null)).getMediaUrl();
        // 13 rows: position 0 the picture, 1 to 12 voice notes, each with status 2 and marked as
        // sent by this user.
        for (int i = 0; i < 13; i++) { // the sent picture, then enough sent voice notes to keep it out of view
            Message message = new Message();
            message.setSessionId(me.getSessionId());
            message.setParticipantId(other.getSessionId());
            message.setSent(true);
            message.setStatus(2);
            message.setMessageType(i == 0 ? "image" : "audio");
            message.setMediaUrl(i == 0 ? url : null);
            off(() -> database().messageDao().insert(message));
        }
        ChatActivity activity = openWithOther();
        // The screen shows its newest rows, so position 0 has no holder, which rebindWhileLoading
        // checks first.
        waitFor(() -> rows(activity) == 13);
        // Scrolling up binds a row to the picture, and back down hands it a voice note while the thumbnail is on its way.
        Drawable shown = rebindWhileLoading(activity.findViewById(R.id.recycler_view), 0, 1, R.id.chat_message_media_red_icon);
        // The first holder must show the audio icon, not the picture whose load finished after it
        // was rebound.
        assertEquals(R.drawable.ic_chatmessage_audio, shadowOf(shown).getCreatedFromResId());
    }

    @Test
    public void recordsAVoiceNoteWhileHeldAndSendsItAfterReview() throws Exception {
        paid();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity activity = openWithOther();
        View button = activity.findViewById(R.id.send_button);

        // With the record permission, pressing the send button starts a MediaRecorder kept in the
        // private mAudioRecorder field.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mAudioRecorder"));
        // The shadow recorder writes nothing, so bytes go to its output path to give the upload a
        // file.
        try (FileOutputStream out = new FileOutputStream(recorder.getOutputPath())) {
            out.write(new byte[2048]); // what the device's microphone would have written
        }
        // Held for 1.6 seconds on the looper's clock, shown as whole seconds: 00:01.
        later(1600);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1600, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.voice_counter)).getText().toString());
        // Releasing stops recording for review; nothing is sent until the send label is tapped.
        assertTrue(messages().isEmpty());

        activity.findViewById(R.id.send_label).performClick();
        waitFor(() -> db(() -> sent(1)));
        assertEquals("audio", messages().get(0).getMessageType());
        // The uploaded note is served from the backend's media path.
        assertTrue(messages().get(0).getMediaUrl().startsWith(backend.baseUrl() + "media/"));
    }

    @Test
    public void aCancelledRecordingOrOneLeftOnScreenReleasesTheRecorder() throws Exception {
        paid();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<ChatActivity> controller = open("menow.intent.EXTRA_OBJECT2", other);
        View button = controller.get().findViewById(R.id.send_button);
        TextView counter = controller.get().findViewById(R.id.voice_counter);

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        MediaRecorder recorder = ReflectionHelpers.getField(controller.get(), "mAudioRecorder");
        // ACTION_CANCEL must release the recorder and stop the counter, which then stays unchanged
        // through 1.5 seconds.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        String shown = counter.getText().toString();
        later(1500);
        assertEquals(shown, counter.getText().toString());

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A second recording is left running while the screen is torn down; destroy must release
        // that recorder too.
        MediaRecorder left = ReflectionHelpers.getField(controller.get(), "mAudioRecorder");
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(left).getState());
    }

    @Test
    public void aLongPressDeletesAMessageAndTheChatWithItsLastOne() throws Exception {
        received("Hi Ana", null, null);
        Chat chat = received("Are you there?", null, null);
        ChatActivity activity = open("menow.intent.EXTRA_OBJECT1", chat).get();
        waitFor(() -> rows(activity) == 2);

        // Position 1 is the newer message; deleting it makes the older one the chat's last
        // message.
        row(activity, 1).performLongClick();
        pick(activity.getString(R.string.delete_message));
        // The chat row takes its new last message on a worker thread, after the message row is gone.
        waitFor(() -> db(() -> messages().size() == 1 && "Hi Ana".equals(chats().get(0).getLastMessage())) && rows(activity) == 1);

        // Deleting the only remaining message removes the chat row as well.
        row(activity, 0).performLongClick();
        pick(activity.getString(R.string.delete_message));
        waitFor(() -> db(() -> messages().isEmpty() && chats().isEmpty()));
    }

    @Test
    public void aMessageSentAfterTheOnlyOneWasDeletedGoesToTheSameChat() throws Exception {
        paid();
        Chat chat = received("Hi Ana", null, null);
        ChatActivity activity = open("menow.intent.EXTRA_OBJECT1", chat).get();
        // The screen's private LiveData of its chat row, watched to know when the screen has seen
        // the row deleted.
        LiveData<Chat> stored = ReflectionHelpers.getField(activity, "mChatLiveData");
        waitFor(() -> rows(activity) == 1 && stored.getValue() != null);

        row(activity, 0).performLongClick();
        pick(activity.getString(R.string.delete_message));
        // the screen has seen its chat row go
        waitFor(() -> db(() -> chats().isEmpty()) && stored.getValue() == null);
        // Sent after the local chat is gone, the message must still carry the original chat id.
        type(activity, "Hello");
        waitFor(() -> db(() -> sent(1)));
        assertEquals(chat.getChatId(), messages().get(0).getMessageChatId());
    }

    @Test
    public void theMoreMenuReportsAndDeletesTheChat() throws Exception {
        Chat chat = received("Hi Ana", null, null);
        ChatActivity activity = open("menow.intent.EXTRA_OBJECT1", chat).get();

        activity.findViewById(R.id.more_button).performClick();
        pick(activity.getString(R.string.label_report));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        pick("Harassment");
        waitFor(() -> shows(activity, R.string.report_sent));
        // The backend records Harassment as reason id 3.
        assertEquals(3, last(backend.reports()).get("reason_id").getAsLong());

        activity.findViewById(R.id.more_button).performClick();
        pick(activity.getString(R.string.label_delete_chat));
        // Deleting from the more menu closes the screen after a short delay; 100 ms on the looper
        // is enough.
        later(100);
        assertTrue(activity.isFinishing());
        waitFor(() -> db(() -> chats().isEmpty() && messages().isEmpty()));
    }

    @Test
    public void anExpiredChatIsDeletedAndTheScreenClosed() throws Exception {
        // The countdown runs out on screen
        backend.setSessionLifetime(12);
        // The short lifetime set above lets the countdown reach zero within the waits below.
        Chat chat = received("Hi Ana", null, null);
        ActivityController<ChatActivity> controller = open("menow.intent.EXTRA_OBJECT1", chat);
        ChatActivity first = controller.get();
        later(150);
        waitFor(() -> ((TextView) first.findViewById(R.id.status)).getText().length() > 0 || first.isFinishing());
        // Each sync puts back the server's countdown, which runs on the real clock: so does the looper's here.
        long[] last = {System.currentTimeMillis()};
        waitFor(() -> {
            long now = System.currentTimeMillis();
            // Moves the looper's clock by the real time passed since the last turn, keeping the
            // screen's countdown in step with the server's.
            later(now - last[0]);
            last[0] = now;
            return first.isFinishing();
        });
        // At zero the screen finishes with the chat_expired toast and the chat is removed from
        // Room.
        assertEquals(first.getString(R.string.chat_expired), ShadowToast.getTextOfLatestToast());
        waitFor(() -> db(() -> chats().isEmpty()));
        controller.pause().stop().destroy();

        // The server answers 11025 to a message in a chat that has ended
        backend.setSessionLifetime(Backend.DEFAULT_SESSION_LIFETIME);
        paid();
        Chat second = received("Hi again", null, null);
        ChatActivity activity = open("menow.intent.EXTRA_OBJECT1", second).get();
        later(150);
        waitFor(() -> ((TextView) activity.findViewById(R.id.status)).getText().length() > 0);
        // Closing the other user's session on the server ends the chat: the next send is refused,
        // and the screen shows the server's text, closes and deletes the chat and its messages.
        body(api().closeSession(otherToken));
        type(activity, "Hello");
        waitFor(activity::isFinishing);
        assertEquals("This chat has expired", ShadowToast.getTextOfLatestToast());
        waitFor(() -> db(() -> chats().isEmpty() && messages().isEmpty()));
    }

    @Test
    public void withoutASessionTheChatSaysSoAndCloses() {
        // With no stored session the screen shows the session_expired dialog and finishes on its
        // positive button.
        DataStore.setSession(app, null);
        ChatActivity activity = openWithOther();
        assertEquals(activity.getString(R.string.session_expired), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutASessionTheOldChatSaysSoAndCloses() {
        DataStore.setSession(app, null);
        // The old screen must behave the same way without a session.
        ChatActivityOld activity = openOld("menow.intent.EXTRA_OBJECT2", other).get();
        assertEquals(activity.getString(R.string.session_expired), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOldChatMarksReadTheChatItOpensBeforeThatChatIsOnline() throws Exception {
        // A second chat with two unread messages and no online id, which must keep its count when
        // the old screen marks the opened chat read.
        Chat unsynced = new Chat(); // another chat with no online id yet
        unsynced.setSessionId(me.getSessionId());
        unsynced.setParticipantId(other.getSessionId() + 1000);
        unsynced.setNewMessages(2);
        off(() -> database().chatDao().insert(unsynced));
        Chat chat = new Chat();
        chat.setSessionId(me.getSessionId());
        chat.setParticipantId(other.getSessionId());
        chat.setNickname("Bo");
        chat.setThumb("bo.jpg");
        chat.setNewMessages(1);
        // The Room id from insert is set on the chat, so the screen can find the row it was
        // handed.
        chat.setId(off(() -> database().chatDao().insert(chat)));

        openOld("menow.intent.EXTRA_OBJECT1", chat);
        waitFor(() -> db(() -> chats().stream().anyMatch(c -> c.getNewMessages() == 0)));
        // Only the opened chat's row drops to 0; the other keeps 2.
        for (Chat c : chats()) assertEquals(c.getParticipantId() == other.getSessionId() ? 0 : 2, c.getNewMessages());
    }

    @Test
    public void aSyncAnsweredAfterTheChatIsLeftStartsNoFurtherSyncOrCountdown() throws Exception {
        Chat chat = received("Hi Ana", null, null);
        // Both chat screens are checked the same way, each left before its first sync answers.
        for (Class<? extends Activity> screen : Arrays.asList(ChatActivity.class, ChatActivityOld.class)) {
            Intent intent = new Intent(app, screen).putExtra("menow.intent.EXTRA_OBJECT1", chat);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            ProgressBar progress = controller.get().findViewById(R.id.progress_bar);
            TextView status = controller.get().findViewById(R.id.status);
            // 100 ms lets the first sync's request go out; the screen is destroyed before its
            // answer arrives.
            later(100); // the first sync goes out
            String shown = status.getText().toString();
            controller.pause().stop().destroy();
            waitFor(() -> progress.getVisibility() == View.GONE);
            // 25 seconds on the looper's clock gives a later sync or countdown tick the time to
            // show; neither the progress bar nor the status may change.
            later(25000);
            assertEquals(screen.getSimpleName(), View.GONE, progress.getVisibility());
            assertEquals(screen.getSimpleName(), shown, status.getText().toString());
        }
    }

    // Job 14: the media viewer

    @Test
    public void aReceivedPictureOpensFromTheChatForSixSecondsPausedWhileHeldThenLocked() throws Exception {
        // A received picture; its row opens MediaActivity with the message.
        Chat chat = received("Picture", "image", picture("sunset"));
        ChatActivity chatActivity = open("menow.intent.EXTRA_OBJECT1", chat).get();
        waitFor(() -> rows(chatActivity) == 1);
        row(chatActivity, 0).performClick();
        Intent viewer = shadowOf(chatActivity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), viewer.getComponent().getClassName());

        ActivityController<MediaActivity> controller = Robolectric.buildActivity(MediaActivity.class, viewer).setup();
        MediaActivity activity = controller.get();
        ProgressBar indicator = activity.findViewById(R.id.progress_indicator);
        // Advances 20 ms at a time until the viewing indicator starts moving.
        waitFor(() -> {
            later(20);
            return indicator.getProgress() > 0;
        });
        View picture = activity.findViewById(R.id.preview_image);
        // Holding the picture pauses the indicator: 7 seconds later it has not moved and the
        // viewer is still open.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        int held = indicator.getProgress();
        later(7000);
        assertEquals(held, indicator.getProgress());
        assertFalse(activity.isFinishing());

        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // After release, 4 more seconds still leave the viewing time short of six seconds, so the
        // viewer finishes later, with the indicator at MediaActivity.INTERVAL.
        later(4000);
        assertFalse(activity.isFinishing());
        waitFor(() -> {
            later(100);
            return activity.isFinishing();
        });
        assertEquals(MediaActivity.INTERVAL, indicator.getProgress());
        controller.pause().stop().destroy();
        // Once viewed, the message is locked in the chat's list.
        waitFor(() -> ((Message) listed(chatActivity, 0)).isLocked());

        // Seen once, it stays closed to a user who is not an elite member
        row(chatActivity, 0).performClick();
        // A locked picture shows the media_opened toast instead of opening the viewer.
        assertEquals(chatActivity.getString(R.string.media_opened), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chatActivity).getNextStartedActivity());
    }

    @Test
    public void aReceivedVoiceNotePlaysThroughThePlayerToItsEnd() throws Exception {
        // 2048 zero bytes as the note's content; ShadowMediaPlayer needs media info registered for
        // the URL, here a 3000 ms duration and no preparation delay.
        File note = new File(app.getCacheDir(), "note.mp4");
        try (FileOutputStream out = new FileOutputStream(note)) {
            out.write(new byte[2048]);
        }
        received("Voice note", "audio", note);
        Message message = messages().get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(message.getMediaUrl()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(app, MediaActivity.class).putExtra("menow.intent.EXTRA_OBJECT1", message);
        ActivityController<MediaActivity> controller = Robolectric.buildActivity(MediaActivity.class, intent).setup();
        MediaActivity activity = controller.get();

        // Play shows the player and switches audio to in-call mode; 3.1 seconds, past the 3000 ms
        // duration, ends playback and finishes the viewer.
        activity.findViewById(R.id.play_btn).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_wrapper).getVisibility());
        assertEquals(AudioManager.MODE_IN_CALL,
                ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getMode());
        assertFalse(activity.isFinishing());
        later(3100);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the screen puts the audio mode back to normal, and the message is then locked
        // in Room.
        assertEquals(AudioManager.MODE_NORMAL,
                ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getMode());
        waitFor(() -> db(() -> messages().get(0).isLocked()));
    }
}
