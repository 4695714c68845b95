/*
 * Checks that DataStore gives back the session, profile and subscription it was given with the
 * same JSON, and that SubscriptionStore answers from that store when nothing is in memory. The
 * other two tests walk SubscriptionStore's replacement and expiry rules with subscriptions built
 * by sub, one call at a time, so each assert depends on the current subscription left by the lines
 * before it.
 */
package com.nornetec.data.cache;

import com.nornetec.AppTestCase;
import com.nornetec.data.models.Profile;
import com.nornetec.data.models.Session;
import com.nornetec.data.models.UserSubscription;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** What DataStore keeps, and SubscriptionStore's answers from it. */
public class StoresTest extends AppTestCase {

    private static UserSubscription sub(long id, int priority, boolean expired, long updateAt) {
        // Builds a subscription from JSON; sub(3, 2, false, 5) gives id 3, product "p2" with
        // priority 2, expired 0, update_at 5 and token hash "h3".
        return UserSubscription.fromJson("{\"id\":" + id + ",\"subscription\":{\"product_id\":\"p" + priority
                + "\",\"title\":\"T\",\"priority\":" + priority + "},\"expired\":" + (expired ? 1 : 0)
                + ",\"update_at\":" + updateAt + ",\"purchase_token_hash\":\"h" + id + "\"}");
    }

    @Test
    public void keepsWhatTheServerSentAndReadsItBackEqual() throws Exception {
        Session session = signInWithSession("stores@example.com", "Stored");
        String token = AuthStore.getAccessToken(app);
        Profile profile = body(api().getProfile(token));
        backend.setPurchaseVerifier((sku, purchaseToken) -> true);
        UserSubscription subscription = body(api().updateSubscription(token, "android", "subscription_elite", "t"));
        DataStore.setProfile(app, profile);
        DataStore.setSubscription(app, subscription);

        assertEquals(session.toJson(), DataStore.getSession(app).toJson());
        assertEquals(session.getSessionId(), DataStore.getSession(app).getSessionId());
        assertEquals(profile.toJson(), DataStore.getProfile(app).toJson());
        // Comparing toJson output checks every field that round-trips, not just the ids.
        assertEquals(subscription.toJson(), DataStore.getSubscription(app).toJson());
        // with no subscription in memory, the store answers from what DataStore keeps
        assertTrue(SubscriptionStore.getInstance().isEliteMember());

        DataStore.setSession(app, null);
        assertNull(DataStore.getSession(app));
        // Clearing the store also drops the subscription DataStore keeps, so nothing is left to
        // answer from.
        SubscriptionStore.getInstance().clear();
        assertNull(DataStore.getSubscription(app));
        assertFalse(SubscriptionStore.getInstance().isSubscribed());
    }

    @Test
    public void replacesTheCurrentSubscriptionByItsRules() {
        SubscriptionStore store = SubscriptionStore.getInstance();
        assertTrue(store.updateCurrentSubscription(sub(1, 2, false, 10)));
        assertTrue(store.isEliteMember());
        // A null update is refused and leaves the elite plan current.
        assertFalse(store.updateCurrentSubscription(null));
        // the same subscription only when newer
        assertFalse(store.updateCurrentSubscription(sub(1, 1, false, 10)));
        assertEquals(2, store.getCurrentSubscription().getPriority());
        assertTrue(store.updateCurrentSubscription(sub(1, 1, false, 11)));
        assertFalse(store.isEliteMember());
        // another one: a lower plan does not replace, an equal or higher one does
        assertFalse(store.updateCurrentSubscription(sub(2, 0, false, 20)));
        UserSubscription elite = sub(3, 2, false, 5);
        assertTrue(store.updateCurrentSubscription(elite));
        // The stored object is the very one passed in, and DataStore gets the same data.
        assertSame(elite, store.getCurrentSubscription());
        assertEquals(elite.toJson(), DataStore.getSubscription(app).toJson());
        // expiry beats priority both ways
        assertTrue(store.updateCurrentSubscription(sub(4, 1, true, 30)));
        assertFalse(store.isSubscribed());
        assertFalse(store.isEliteMember());
        assertTrue(store.updateCurrentSubscription(sub(5, 1, false, 1)));
        assertTrue(store.isSubscribed());
    }

    @Test
    public void callsASubscriptionExpiredOnlyWhenTheCurrentOneRanOut() {
        SubscriptionStore store = SubscriptionStore.getInstance();
        // With no current subscription nothing counts as expired.
        assertFalse(store.expired(sub(1, 2, true, 20)));
        store.setCurrentSubscription(sub(1, 2, false, 10));
        // True only when the candidate has the current id, is expired, and the current one is not;
        // another id or a live candidate gives false.
        assertTrue(store.expired(sub(1, 2, true, 20)));
        assertFalse(store.expired(sub(1, 2, false, 20)));
        assertFalse(store.expired(sub(2, 2, true, 20)));
        store.setCurrentSubscription(sub(1, 2, true, 10));
        // Once the current one is itself expired, the same id no longer reads as newly expired,
        // and the store reports no elite plan.
        assertFalse(store.expired(sub(1, 2, true, 20)));
        assertFalse(store.isEliteMember());
    }
}
