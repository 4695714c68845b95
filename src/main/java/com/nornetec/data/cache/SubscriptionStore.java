/*
 * Tracks the user's current subscription in a static field that shadows the copy saved through
 * DataStore. getCurrentSubscription returns the field when it is set and otherwise reads
 * DataStore, which parses the saved JSON on each call. updateCurrentSubscription decides whether
 * an incoming subscription replaces the current one, and every replacement goes through
 * setCurrentSubscription, which saves to DataStore first and then updates the field. clear empties
 * both layers.
 */
package com.nornetec.data.cache;

import com.nornetec.AppContext;
import com.nornetec.data.models.UserSubscription;

public class SubscriptionStore {
    private static SubscriptionStore store;
    private static UserSubscription currentSubscription;

    public static SubscriptionStore getInstance() {
        if(store == null) {
            store = new SubscriptionStore();
        }

        return store;
    }

    public void setCurrentSubscription(UserSubscription subscription) {
        DataStore.setSubscription(AppContext.getInstance(), subscription);
        currentSubscription = subscription;
    }

    public boolean updateCurrentSubscription(UserSubscription subscription) {
        boolean newSubscription = false;
        UserSubscription currentSubscription = getCurrentSubscription();

        // This calls the store's own equals(UserSubscription), which compares against the current
        // subscription. For the same subscription, only a strictly newer getUpdateAt wins: current
        // 100 and incoming 120 replaces it and returns true, while an incoming 100 keeps the
        // current one and returns false.
        if(equals(subscription)) {
            if(currentSubscription.getUpdateAt() < subscription.getUpdateAt()) {
                newSubscription = true;
                setCurrentSubscription(subscription);
            }
        } else {
            // When nothing is stored, any incoming value is taken, including null, which saves ""
            // and still returns true.
            if(currentSubscription == null) {
                newSubscription = true;
                setCurrentSubscription(subscription);
            } else {
                // A null incoming value never replaces an existing subscription.
                if(subscription != null) {
                    // For a different subscription, an active one replaces an expired one and an
                    // expired one replaces an active one. Only when both are in the same state
                    // does priority decide, with ties going to the newcomer: current priority 1
                    // and incoming 2 or 1 replaces it, while incoming 0 keeps the current one.
                    if(!subscription.isExpired() && currentSubscription.isExpired()) {
                        newSubscription = true;
                        setCurrentSubscription(subscription);
                    } else if(subscription.isExpired() && !currentSubscription.isExpired()) {
                        newSubscription = true;
                        setCurrentSubscription(subscription);
                    } else if(subscription.getPriority() >= currentSubscription.getPriority()) {
                        newSubscription = true;
                        setCurrentSubscription(subscription);
                    }
                }
            }
        }

        return newSubscription;
    }

    public UserSubscription getCurrentSubscription() {
        // A null field falls through to DataStore on every call until something is set.
        if (currentSubscription != null) {
            return currentSubscription;
        }

        return DataStore.getSubscription(AppContext.getInstance());
    }

    /**
     * An overload taking a UserSubscription, not an override of Object.equals. It returns false
     * when either side is null; otherwise it defers to UserSubscription.equals.
     */
    public boolean equals(UserSubscription subscription) {
        UserSubscription currentSubscription = getCurrentSubscription();

        if(currentSubscription == null) {
            return false;
        }

        if(subscription == null){
            return false;
        }

        boolean flag = currentSubscription.equals(subscription);

        return flag;
    }

    public boolean expired(UserSubscription subscription) {
        UserSubscription currentSubscription = getCurrentSubscription();
        // True only when the incoming subscription matches the current one, the incoming copy is
        // expired and the stored one is still active.
        return getInstance().equals(subscription) && subscription.isExpired() && !currentSubscription.isExpired();
    }

    public void clear() {
        DataStore.setSubscription(AppContext.getInstance(), null);
        currentSubscription = null;
    }

    public boolean isSubscribed() {
        UserSubscription subscription = getCurrentSubscription();
        
        if (subscription == null) {
            return false;
        }
        
        // Subscribed means a current subscription exists and is not expired.
        return !subscription.isExpired();
    }

    /**
     * The && short-circuits, so a null current subscription never reaches getSubscription().
     */
    public boolean isEliteMember() {
        UserSubscription subscription = getCurrentSubscription();
        // Priority 2 marks the elite subscription tier
        return isSubscribed() && subscription.getSubscription().getPriority() == 2;
    }
}
