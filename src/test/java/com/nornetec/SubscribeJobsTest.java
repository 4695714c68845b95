/*
 * Runs the subscribe screen through sign-in, the backend's purchase verifier and purchases queued
 * on BillingClient.sTestPurchases, then compares the plan priority the app holds with the one the
 * server records. open starts SubscribeActivity the way the app does and waits for its first sync;
 * buy taps subscribe and waits for the progress dialog to close. Priorities here are 0 for none, 1
 * for subscription_basic and 2 for subscription_elite. The last two tests also run
 * SessionActivity, whose sync after a minute passed through later must pick up the plan the server
 * holds.
 */
package com.nornetec;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.SubscriptionStore;
import com.nornetec.data.models.UserSubscription;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.nornetec.SettingsJobsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: subscribe, upgrade and downgrade through the store, and the periodic subscription sync. */
public class SubscribeJobsTest extends AppTestCase {

    /** The plan priority the app holds now, 0 for none. */
    private static int held() {
        // isSubscribed is checked first, so a plan the store does not count as subscribed reads 0
        // rather than its priority.
        return !SubscriptionStore.getInstance().isSubscribed() ? 0
                : SubscriptionStore.getInstance().getCurrentSubscription().getPriority();
    }

    private int onServer(String token) throws Exception {
        UserSubscription subscription = body(api().getSubscription(token, "android")).getUserSubscription();
        // No subscription on the server reads as 0, matching held.
        return subscription == null ? 0 : subscription.getPriority();
    }

    /** Opens the screen as the app starts it and lets its first sync land. */
    private SubscribeActivity open(Runnable start, int heldBefore) {
        start.run();
        // The start helpers are given the application, so the intent is taken from the app's
        // shadow, not from an activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        // Waiting until held matches the plan expected before the purchase makes sure the screen's
        // first sync has landed, so the buy starts from a known state.
        waitFor(() -> held() == heldBefore);
        return activity;
    }

    /** Taps subscribe and lets the plans arrive; the store's answer follows on the main looper. */
    private static void buy(SubscribeActivity activity) {
        click(activity.findViewById(R.id.subscribe_button));
        // The latest dialog right after the tap is taken as the progress dialog; the wait ends
        // once it is hidden.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void anUnpaidStoreEndsBuyingUpgradingAndDowngradingWithoutAPurchase() throws Exception {
        String token = signIn("unpaid@example.com");
        // The index is the priority the server holds before each round: none, basic, elite;
        // screens pair with it as subscribe, upgrade and downgrade.
        String[] serverHolds = {null, "subscription_basic", "subscription_elite"};
        Runnable[] screens = {() -> SubscribeActivity.startBasic(app), () -> SubscribeActivity.startElite(app),
                () -> SubscribeActivity.startBasic(app, true)};
        for (int priority = 0; priority < 3; priority++) {
            if (serverHolds[priority] != null) {
                // bought earlier, on another device
                backend.setPurchaseVerifier((sku, purchaseToken) -> true);
                // Appending the index gives each round its own purchase token, such as "earlier2"
                // for elite.
                body(api().updateSubscription(token, "android", serverHolds[priority], "earlier" + priority));
                // The verifier is set only around this update.
                backend.setPurchaseVerifier(null);
            }
            SubscribeActivity activity = open(screens[priority], priority);
            // No purchase is queued, so the store answers without one; the screen must stay open
            // and both the app and the server keep the earlier priority.
            buy(activity);
            assertFalse(activity.isFinishing());
            assertEquals(priority, held());
            assertEquals(priority, onServer(token));
        }
    }

    @Test
    public void aPaidPurchaseIsRecordedByTheServerAndMakesTheUserBasicThenEliteThenBasicAgain() throws Exception {
        signInWithSession("paid@example.com", "Pam");
        String token = AuthStore.getAccessToken(app);
        // Only tokens starting with "store-" pass, so the server records just the purchases queued
        // here.
        backend.setPurchaseVerifier((sku, purchaseToken) -> purchaseToken.startsWith("store-"));
        String[] skus = {"subscription_basic", "subscription_elite"};
        Runnable[] screens = {() -> SubscribeActivity.startBasic(app), () -> SubscribeActivity.startElite(app)};
        for (int i = 0; i < 2; i++) {
            SubscribeActivity activity = open(screens[i], i);
            // Round 0 queues basic with token "store-0" and must end at priority 1; round 1 queues
            // elite with "store-1" and must end at 2.
            BillingClient.sTestPurchases.add(new Purchase(skus[i], "store-" + i));
            buy(activity);
            // A successful purchase finishes the screen; the toast, the store, DataStore and the
            // server are checked after that.
            waitFor(activity::isFinishing);
            assertEquals(i == 0 ? "You are subscribed to Basic" : "You are subscribed to Elite", ShadowToast.getTextOfLatestToast());
            assertEquals(i + 1, held());
            assertEquals(i + 1, DataStore.getSubscription(app).getPriority());
            assertEquals(i + 1, onServer(token));
        }
        assertTrue(SubscriptionStore.getInstance().isEliteMember());

        // Downgraded through Settings: the store's basic purchase replaces elite's, and so does the server's record.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView subscribe = settings.findViewById(R.id.settings_subscribe);
        // The label is awaited before tapping because its text decides that the tap opens the
        // downgrade.
        waitFor(() -> "Downgrade to basic".equals(subscribe.getText().toString()));
        // Tapping the label starts the downgrade screen while elite (2) is held.
        SubscribeActivity downgrade = open(() -> click(subscribe), 2);
        BillingClient.sTestPurchases.add(new Purchase("subscription_basic", "store-2"));
        buy(downgrade);
        waitFor(downgrade::isFinishing);
        assertEquals("You are subscribed to Basic", ShadowToast.getTextOfLatestToast());
        assertEquals(1, held());
        assertEquals(1, onServer(token));

        // The hub's next minute sync asks the store and the server anew; with the app's copy forgotten, its answer shows.
        Robolectric.buildActivity(SessionActivity.class).setup();
        // Clearing the app's copy means any plan held after the minute came from the hub's sync.
        SubscriptionStore.getInstance().clear();
        // Moves time on one minute so the hub's periodic sync runs.
        later(60000);
        waitFor(() -> held() != 0);
        assertEquals(1, held());
    }

    @Test
    public void aPurchaseTheServerRefusesClearsTheLocalSubscription() throws Exception {
        String token = signIn("refused@example.com");
        // The server accepts any token but "forged", so the earlier basic purchase stands and the
        // elite one is refused.
        backend.setPurchaseVerifier((sku, purchaseToken) -> !purchaseToken.equals("forged"));
        body(api().updateSubscription(token, "android", "subscription_basic", "genuine"));
        SubscribeActivity activity = open(() -> SubscribeActivity.startElite(app), 1);

        BillingClient.sTestPurchases.add(new Purchase("subscription_elite", "forged"));
        buy(activity);
        waitFor(() -> "No valid subscription".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A refused purchase clears the local plan entirely, to 0 and a null DataStore entry,
        // while the server keeps basic.
        assertEquals(0, held());
        assertNull(DataStore.getSubscription(app));
        assertEquals(1, onServer(token));
    }

    @Test
    public void theSessionHubSyncsTheSubscriptionEveryMinuteAndThenOpensTheLibrary() throws Exception {
        signInWithSession("hub@example.com", "Hub");
        String token = AuthStore.getAccessToken(app);
        backend.setPurchaseVerifier((sku, purchaseToken) -> true);
        body(api().updateSubscription(token, "android", "subscription_basic", "basic"));
        SessionActivity activity = Robolectric.buildActivity(SessionActivity.class).setup().get();
        waitFor(() -> held() == 1);
        click(activity.findViewById(R.id.library_button));
        // While only basic is held, the library button leads to the elite upgrade (2) instead of
        // the library.
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("menow.intent.EXTRA_INT1", 0));

        // upgraded on another device
        body(api().updateSubscription(token, "android", "subscription_elite", "elite"));
        // The server now holds elite; after one minute the hub's sync must bring priority 2 into
        // the app, and the library then opens.
        later(60000);
        waitFor(() -> held() == 2);
        click(activity.findViewById(R.id.library_button));
        assertEquals(LibraryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
