/*
 * Robolectric tests for the session hub: its world and around tabs, the "see all" screen, the
 * around tab's permission and location gate, LocationService, and the screens open only to elite
 * members. Helpers create other people's live sessions on the shared test backend (person,
 * located, elitePerson) and seed local chat rows (chat) before the hub is built. Other helpers
 * find a tab's fragment, its list and a shown row by its text (tab, list, item). Every token a
 * test opens goes into mTokens, so closeSessions can close those sessions after each test and
 * later tests do not see them. Network and database results arrive off the main thread, so
 * assertions poll with waitFor.
 */
package com.nornetec;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.nornetec.adapters.SessionGroupsRecyclerAdapter;
import com.nornetec.composites.ProgressView;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.FavoriteStore;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.Session;
import com.nornetec.data.models.SessionGroup;
import com.nornetec.fragments.SessionsFragment;
import com.nornetec.helpers.ChatHelper;
import com.nornetec.services.LocationService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9 and the tiles of 10: the session hub's two tabs, "see all", the location gate and LocationService, the
 * elite gates.
 */
public class SessionJobsTest extends AppTestCase {

    /**
     * JUnit builds a new test instance per test method, so this list starts empty for each test.
     */
    private final List<String> mTokens = new ArrayList<>();

    /** The server lives as long as the class: the sessions a test opened are closed after it. */
    @After
    public void closeSessions() throws Exception {
        // The signed-in user's token joins the list; it can be null when a test never signed in,
        // which the loop skips.
        mTokens.add(AuthStore.getAccessToken(app));
        for (String token : mTokens) if (token != null) api().closeSession(token).execute();
    }

    /** Another person's live session, located in Oslo through the app's own call. */
    private Session person(String email, String nickname) throws Exception {
        // Every extra person uses the same password; only the email and nickname differ.
        return located(account(email, "password1"), nickname);
    }

    private Session located(String token, String nickname) throws Exception {
        // The token is recorded before the session opens, so it is closed after the test even if
        // opening or locating fails.
        mTokens.add(token);
        openSession(token, nickname);
        // These coordinates sit close to gpsFix's fix, which is why the device user later lands in
        // the "Within 10 km" group seen from this token.
        return body(api().updateLocation(token, 10.75, 59.91));
    }

    /** A person whose elite subscription the server verified. */
    private Session elitePerson(String email, String nickname) throws Exception {
        String token = account(email, "password1");
        // The backend's purchase check is replaced with one that accepts any sku and token, so the
        // subscription update below succeeds.
        backend.setPurchaseVerifier((sku, purchaseToken) -> true);
        // The purchase token is built from the email, giving each elite person a distinct one.
        body(api().updateSubscription(token, "android", "subscription_elite", "token-" + email));
        return located(token, nickname);
    }

    private static void chat(Session me, Session with, int newMessages) throws Exception {
        Chat chat = new Chat();
        // The chat id is the partner's session id times 100, e.g. session 7 gives chat 700, so
        // each partner gets its own id without a counter.
        chat.setChatId(with.getSessionId() * 100);
        chat.setSessionId(me.getSessionId());
        chat.setParticipantId(with.getSessionId());
        chat.setNickname(with.getNickname());
        chat.setNewMessages(newMessages);
        // The insert runs on a worker thread, and get() blocks until it finishes, so the row
        // exists before the hub reads it.
        Executors.newSingleThreadExecutor().submit(() -> AppContext.getAppDatabase().chatDao().insert(chat)).get();
    }

    /**
     * The tab type is read from the fragment's arguments; null is returned while that fragment is
     * not attached, as happens during a rebuild.
     */
    private static SessionsFragment tab(SessionActivity hub, int type) {
        for (Fragment f : hub.getSupportFragmentManager().getFragments())
            if (f instanceof SessionsFragment && f.getArguments().getInt("menow.intent.EXTRA_INT1") == type)
                return (SessionsFragment) f;
        return null;
    }

    private static RecyclerView list(SessionActivity hub, int type) {
        // Throws if the tab or its view does not exist yet, so callers wait for both first.
        return tab(hub, type).getView().findViewById(R.id.recycler_view);
    }

    /** The shown tile or header with this text. */
    private static View item(RecyclerView list, String text) {
        // Only rows currently laid out as children are searched, so a row scrolled off screen is
        // not found; every row, header or tile, must have a text view.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.text);
            if (text.contentEquals(view.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static String message(ProgressView progress) {
        ViewGroup panel = (ViewGroup) progress.getButton().getParent();
        // The message is null unless both the progress view and the panel holding its button are
        // visible; the panel's first child holds the text.
        return progress.getVisibility() == View.VISIBLE && panel.getVisibility() == View.VISIBLE
                ? ((TextView) panel.getChildAt(0)).getText().toString() : null;
    }

    private static int icon(ImageView view) {
        // The drawable's source resource id lets icon state be compared with R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private Intent nextStarted(Activity activity) {
        // Robolectric hands out each started intent once, so successive calls return successive
        // starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void hubListsTheGroupsWithUnreadBordersStoresFavoredIdsAndFollowsTheBadge() throws Exception {
        Session me = signInWithSession("me@hub.no", "Me");
        Session bob = person("bob@hub.no", "Bob");
        person("eve@hub.no", "Eve");
        // The favorite is stored on the server for the signed-in user; the hub must copy it into
        // FavoriteStore.
        body(api().addFavorite(AuthStore.getAccessToken(app), bob.getSessionId()));
        // Two unread messages with this person should show the unread dot on that tile, while the
        // other tile keeps it hidden.
        chat(me, bob, 2);

        SessionActivity hub = Robolectric.buildActivity(SessionActivity.class).setup().get();
        RecyclerView world = list(hub, SessionsFragment.TYPE_WORLD);
        waitFor(() -> item(world, "Bob") != null && item(world, "Eve") != null
                && item(world, "Bob").findViewById(R.id.dot).getVisibility() == View.VISIBLE);
        // Both people are located in the same place, so their tiles sit under a country header.
        assertNotNull(item(world, "Norway"));
        assertEquals(View.GONE, item(world, "Eve").findViewById(R.id.dot).getVisibility());
        assertEquals(View.VISIBLE, item(world, "Bob").findViewById(R.id.flag).getVisibility());

        AtomicBoolean favored = new AtomicBoolean();
        // contains answers through a callback, so the result is carried in an AtomicBoolean and
        // polled until it turns true.
        waitFor(() -> {
            FavoriteStore.init().contains(bob.getSessionId(), favored::set);
            return favored.get();
        });

        ImageView chats = hub.findViewById(R.id.chats_button);
        // Raising the badge count turns the chats icon red; clearing it turns it back to white.
        ChatHelper.increaseBadgeCount(app, 2);
        waitFor(() -> icon(chats) == R.drawable.ic_chat_red_with_shadow_32dp);
        ChatHelper.clearBadgeCount(app);
        waitFor(() -> icon(chats) == R.drawable.ic_chat_white_with_shadow_32dp);
    }

    @Test
    public void aroundTabWaitsForPermissionAndLocationThenPostsTheDevicesLocation() throws Exception {
        signInWithSession("me@around.no", "Me");
        String bob = account("bob@around.no", "password1");
        located(bob, "Bob");
        // Both providers are switched off, so no location is available even once permission is
        // granted.
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        SessionActivity hub = Robolectric.buildActivity(SessionActivity.class).setup().get();
        ProgressView gate = tab(hub, SessionsFragment.TYPE_AROUND).getView().findViewById(R.id.progress_view);
        assertEquals(app.getString(R.string.msg_location_required_progress), message(gate));
        assertEquals(app.getString(R.string.enable), gate.getButton().getText().toString());

        // The gate's button asks for fine location permission.
        gate.getButton().performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(hub).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // Robolectric does not answer permission requests by itself, so the test grants the
        // permission and calls the result callback by hand.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        hub.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        // With permission granted but no provider on, the hub sends the user to the location
        // settings screen.
        ShadowActivity.IntentForResult settings = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // GPS is enabled with a fix before the result comes back, so the check on return finds a
        // location.
        gpsFix(device);
        // The settings screen answers "canceled" whatever the user did there.
        shadowOf(hub).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        RecyclerView around = list(hub, SessionsFragment.TYPE_AROUND);
        waitFor(() -> item(around, "Bob") != null);
        // Once a location is available the gate disappears and the list shows the nearby person.
        assertEquals(View.GONE, gate.getVisibility());

        // Robolectric only records the service start, so the test builds and starts
        // LocationService itself from that intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        // Seen from the other person's token, the device user falls in the "Within 10 km" group,
        // showing the service uploaded the device's fix.
        waitFor(() -> "Within 10 km".equals(groupOf(bob, "Me")));
    }

    @Test
    public void aroundTabKeepsItsGateWhilePermissionIsDenied() throws Exception {
        signInWithSession("me@denied.no", "Me");
        SessionActivity hub = Robolectric.buildActivity(SessionActivity.class).setup().get();
        ProgressView gate = tab(hub, SessionsFragment.TYPE_AROUND).getView().findViewById(R.id.progress_view);
        assertEquals(app.getString(R.string.msg_location_permission_progress), message(gate));
        gate.getButton().performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(hub).getLastRequestedPermission();
        hub.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // A denial leaves the gate and its permission message in place.
        assertEquals(app.getString(R.string.msg_location_permission_progress), message(gate));
    }

    /** The device's GPS on, with a fix in Oslo. */
    private static void gpsFix(ShadowLocationManager device) {
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.92);
        fix.setLongitude(10.76);
        fix.setTime(System.currentTimeMillis());
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void locationServicePollsNoMoreOnceDestroyed() throws Exception {
        signInWithSession("me@stopped.no", "Me");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE));
        gpsFix(device);

        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // Idling the main looper runs the work the start queued before the service is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        // the upload's answer, which comes after the destroy, stops the GPS
        waitFor(() -> device.getLocationUpdateListeners().isEmpty());
        // 600000 ms is ten minutes; after that span no location listener may have come back.
        later(600000);
        assertTrue(device.getLocationUpdateListeners().isEmpty());
    }

    /** The title of the nearby group in which the server shows this nickname to the token's user. */
    private String groupOf(String token, String nickname) {
        try {
            // The IOException is wrapped so the method can be called inside a waitFor lambda,
            // which cannot throw checked exceptions.
            for (SessionGroup group : body(api().getSessionsNearby(token, 0)))
                for (Session session : group.getSessions())
                    if (session.getNickname().equals(nickname)) return group.getTitle();
            return null;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void seeAllShowsTheWholeGroupAndPullToRefreshBringsTheNewGroup() throws Exception {
        signInWithSession("me@all.no", "Me");
        // Seven other people are placed in the same group.
        for (int i = 1; i <= 7; i++) person("p" + i + "@all.no", "P" + i);
        SessionActivity hub = Robolectric.buildActivity(SessionActivity.class).setup().get();
        RecyclerView world = list(hub, SessionsFragment.TYPE_WORLD);
        waitFor(() -> item(world, "Norway") != null);

        // One header plus six tiles: the hub shows at most six of the seven, and the seventh is
        // reached through "see all".
        assertEquals(1 + 6, world.getAdapter().getItemCount());
        View more = item(world, "Norway").findViewById(R.id.see_all_btn);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();

        // The "see all" screen is built from the intent the hub started, carrying the group.
        SessionsActivity all = Robolectric.buildActivity(SessionsActivity.class, nextStarted(hub)).setup().get();
        RecyclerView grid = all.findViewById(R.id.recycler_view);
        assertEquals("Norway", ((TextView) all.findViewById(R.id.title_view)).getText().toString());
        // The full screen lists all seven people.
        assertEquals(7, grid.getAdapter().getItemCount());

        // The eighth person joins on the server and should appear only after a refresh.
        person("p8@all.no", "P8");
        SwipeRefreshLayout swipe = all.findViewById(R.id.swipe_refresh_layout);
        pull(swipe);
        // The refresh counts as done once the eighth tile is shown and the spinner has stopped.
        waitFor(() -> grid.getAdapter().getItemCount() == 8 && !swipe.isRefreshing());
    }

    /**
     * Pull to refresh as the layout ends it: spinner on, then its listener. (The layout calls the listener when its
     * spinner animation ends, which needs drawn frames that Robolectric does not draw.)
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The listener is a private field of the support library's layout, read by reflection; the
        // field name must match the library in use.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void aTileRecycledBeforeItsChatLookupEndsKeepsItsOwnUnreadDot() throws Exception {
        Session me = signInWithSession("me@recycle.no", "Me");
        chat(me, person("bob@recycle.no", "Bob"), 2);
        person("eve@recycle.no", "Eve");
        // The same worldwide groups the hub would show become the adapter's data, so positions can
        // be computed from them.
        ArrayList<SessionGroup> groups = body(api().getSessionsWorldwide(AuthStore.getAccessToken(app), 0));
        int position = 0, bob = -1, eve = -1;
        for (SessionGroup group : groups) {
            position++;
            // Each group takes one header row, then one row per shown tile, min(count, list size).
            // With one group listing Bob then Eve, the header sits at 0, Bob at 1, Eve at 2.
            for (int j = 0; j < Math.min(group.getCount(), group.getSessions().size()); j++, position++) {
                if ("Bob".equals(group.getSessions().get(j).getNickname())) bob = position;
                if ("Eve".equals(group.getSessions().get(j).getNickname())) eve = position;
            }
        }
        Context themed = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
        SessionGroupsRecyclerAdapter adapter = new SessionGroupsRecyclerAdapter(themed, groups, SessionsFragment.TYPE_AROUND);
        // View type 2 must produce a GridViewHolder for this cast to succeed.
        SessionGroupsRecyclerAdapter.GridViewHolder tile =
                (SessionGroupsRecyclerAdapter.GridViewHolder) adapter.onCreateViewHolder(new FrameLayout(themed), 2);
        CountDownLatch bobLooked = new CountDownLatch(1), hold = new CountDownLatch(1), eveLooked = new CountDownLatch(1);
        // AsyncTask.execute(Runnable) runs its tasks one at a time in order, so each marker and
        // the blocking task below queue behind whatever lookup the binds put there.
        adapter.onBindViewHolder(tile, bob);
        AsyncTask.execute(bobLooked::countDown);
        // This task blocks the queue until hold is released, keeping Eve's lookup from running.
        AsyncTask.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        adapter.onBindViewHolder(tile, eve); // Eve's lookup waits while Bob's result arrives
        AsyncTask.execute(eveLooked::countDown);
        assertTrue(bobLooked.await(15, TimeUnit.SECONDS));
        // Delivering Bob's result on the main thread must not light the dot, because the tile is
        // now bound to Eve.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tile.dotView.getVisibility());
        // Releasing hold lets Eve's lookup run.
        hold.countDown();
        assertTrue(eveLooked.await(15, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, tile.dotView.getVisibility());
        // Eve has no chat, so the tile must not record one.
        assertFalse(tile.hasChat);
    }

    @Test
    public void aTileOpensTheChatTheProfileOrTheEliteSubscription() throws Exception {
        Session me = signInWithSession("me@tile.no", "Me");
        Session bob = person("bob@tile.no", "Bob");
        elitePerson("carol@tile.no", "Carol");
        Session dave = person("dave@tile.no", "Dave");
        // One unread message makes this tile open the chat.
        chat(me, dave, 1);

        SessionActivity hub = Robolectric.buildActivity(SessionActivity.class).setup().get();
        RecyclerView world = list(hub, SessionsFragment.TYPE_WORLD);
        waitFor(() -> item(world, "Bob") != null && item(world, "Carol") != null && item(world, "Dave") != null
                && item(world, "Dave").findViewById(R.id.dot).getVisibility() == View.VISIBLE);
        // The elite marker shows on the elite person's tile.
        assertEquals(View.VISIBLE, item(world, "Carol").findViewById(R.id.elite).getVisibility());

        // A plain tile opens the participant's profile with that session as a parcel.
        item(world, "Bob").performClick();
        Intent profile = nextStarted(hub);
        assertEquals(ParticipantActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob.getSessionId(), profile.<Session>getParcelableExtra("menow.intent.EXTRA_OBJECT1").getSessionId());

        // A non-elite viewer tapping an elite tile is sent to the subscription screen with int
        // extra 2.
        item(world, "Carol").performClick();
        Intent subscribe = nextStarted(hub);
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        assertEquals(2, subscribe.getIntExtra("menow.intent.EXTRA_INT1", 0));

        // A tile with a chat opens that chat with the clear-and-stay action and the partner's
        // session.
        item(world, "Dave").performClick();
        Intent chat = nextStarted(hub);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ChatActivity.ACTION_CLEAR_CHAT_AND_STAY, chat.getAction());
        assertEquals(dave.getSessionId(), chat.<Session>getParcelableExtra("menow.intent.EXTRA_OBJECT2").getSessionId());
    }

    @Test
    public void eliteFilterAndLibraryOpenOnlyForEliteMembers() throws Exception {
        signInWithSession("me@elite.no", "Me");
        person("bob@elite.no", "Bob");
        elitePerson("carol@elite.no", "Carol");
        SessionActivity hub = Robolectric.buildActivity(SessionActivity.class).setup().get();
        waitFor(() -> item(list(hub, SessionsFragment.TYPE_WORLD), "Bob") != null);
        View filter = hub.findViewById(R.id.filter_elite_button);
        // The elite filter stays hidden and the library button leads to the subscription screen
        // until the user is elite.
        assertEquals(View.GONE, filter.getVisibility());
        hub.findViewById(R.id.library_button).performClick();
        assertEquals(SubscribeActivity.class.getName(), nextStarted(hub).getComponent().getClassName());

        // The user buys elite; the screen's billing check comes round once a minute.
        BillingClient.sTestPurchases.add(new Purchase("subscription_elite", "token-me"));
        // The server also records the purchase, so both the billing check and the backend agree
        // the user is elite.
        body(api().updateSubscription(AuthStore.getAccessToken(app), "android", "subscription_elite", "token-me"));
        // 60000 ms advances one check period, after which the filter must appear.
        later(60000);
        waitFor(() -> filter.getVisibility() == View.VISIBLE);
        hub.findViewById(R.id.library_button).performClick();
        assertEquals(LibraryActivity.class.getName(), nextStarted(hub).getComponent().getClassName());

        // Pending main-thread work runs before the filter popup is opened.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        filter.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.filter_elite_elite_club).performClick();
        // Choosing the elite club option closes the popup; the world tab is then rebuilt, so the
        // wait below checks the fragment and its view exist first.
        assertFalse(popup.isShowing());
        waitFor(() -> tab(hub, SessionsFragment.TYPE_WORLD) != null && tab(hub, SessionsFragment.TYPE_WORLD).getView() != null
                && item(list(hub, SessionsFragment.TYPE_WORLD), "Carol") != null);
        assertNull(item(list(hub, SessionsFragment.TYPE_WORLD), "Bob"));
        TabLayout tabs = hub.findViewById(R.id.tab_layout);
        // The first tab's title switches to the elite world text.
        assertEquals(app.getString(R.string.elite_world), tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void aRecreatedHubKeepsTheEliteFilterItsPagesWereBuiltWith() throws Exception {
        signInWithSession("me@again.no", "Me");
        person("bob@again.no", "Bob");
        elitePerson("carol@again.no", "Carol");
        BillingClient.sTestPurchases.add(new Purchase("subscription_elite", "token-me"));
        body(api().updateSubscription(AuthStore.getAccessToken(app), "android", "subscription_elite", "token-me"));
        // The controller is kept so the same activity can be recreated later.
        ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class).setup();
        View filter = controller.get().findViewById(R.id.filter_elite_button);
        waitFor(() -> filter.getVisibility() == View.VISIBLE);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        filter.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.filter_elite_elite_club).performClick();

        // Recreation builds a new activity instance, which must restore the elite filter chosen
        // before.
        controller.recreate();
        SessionActivity hub = controller.get();
        waitFor(() -> tab(hub, SessionsFragment.TYPE_WORLD) != null && tab(hub, SessionsFragment.TYPE_WORLD).getView() != null
                && item(list(hub, SessionsFragment.TYPE_WORLD), "Carol") != null);
        assertNull(item(list(hub, SessionsFragment.TYPE_WORLD), "Bob"));
        TabLayout tabs = hub.findViewById(R.id.tab_layout);
        assertEquals(app.getString(R.string.elite_world), tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void hubClosesWithoutALiveSession() throws Exception {
        // Without any sign-in the hub finishes during setup.
        assertTrue(Robolectric.buildActivity(SessionActivity.class).setup().get().isFinishing());

        signInWithSession("me@closed.no", "Me");
        // The server no longer has a live session, and the hub finishes once it learns this, hence
        // the wait.
        body(api().closeSession(AuthStore.getAccessToken(app)));
        SessionActivity hub = Robolectric.buildActivity(SessionActivity.class).setup().get();
        waitFor(hub::isFinishing);
    }
}
