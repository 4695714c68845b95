/*
 * Keeps the app's subscription state in step with Google Play Billing and the app's backend. On
 * resume it first applies the cached plan. It then connects the billing client when needed,
 * queries owned subscriptions and sends their SKU and token to the server, and separately fetches
 * the server's own view of the user's subscription. Every server answer goes through
 * SubscriptionStore: the helper either updates or clears the cached current subscription,
 * reapplies the plan setup and notifies the one registered listener. A purchase starts at
 * getSubscriptionPlan, which maps a priority to a product id, queries its SKU details and launches
 * the billing flow; finished purchases return through the PurchasesUpdatedListener and are
 * reported to the server the same way.
 */
package com.nornetec.helpers;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.nornetec.AppContext;
import com.nornetec.BaseActivity;
import com.nornetec.R;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.SubscriptionStore;
import com.nornetec.data.models.Subscription;
import com.nornetec.data.models.UserSubscription;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.responses.SubscriptionResponse;
import com.nornetec.data.net.api.responses.SubscriptionsResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SubscriptionHelper {
    /**
     * The activity is the context for the billing client, the API service and toasts, and it also
     * shows the progress indicator and hosts the billing flow.
     */
    private BaseActivity mContext;
    /**
     * Stays null until initBillingClient first runs, then is reused; loadInAppPurchase and
     * attemptPurchase both call initBillingClient before touching it, so isReady is never called
     * on null there.
     */
    private BillingClient mBillingClient;
    /**
     * Holds only one listener, so a later set replaces the earlier one; it may be null, and every
     * notify site checks for that.
     */
    private OnUserSubscriptionUpdatedListener mListener;

    public SubscriptionHelper(BaseActivity context) {
        mContext = context;
    }

    public static SubscriptionHelper newInstance(BaseActivity context) {
        return new SubscriptionHelper(context);
    }

    public void setOnUserSubscriptionUpdatedListener(OnUserSubscriptionUpdatedListener listener) {
        this.mListener = listener;
    }

    /**
     * The cached plan is applied at once so the screen reflects the last known state; the two
     * network paths then finish asynchronously in either order, and each reapplies the setup when
     * it answers.
     */
    public void resume() {
        setUpBySubscription();
        loadInAppPurchase();
        getUserSubscriptionInBackground();
    }

    /**
     * Receives purchases made through the billing flow; each one is reported to the server on its
     * own, and an exception from one is caught so the rest are still sent. Non-OK codes and a null
     * list are ignored.
     */
    private void initBillingClient() {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mContext)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                            if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                                for (Purchase purchase : purchases) {
                                    try {
                                        updateSubscription(purchase);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).build();
        }
    }

    private void destroyBillingClient() {
        mBillingClient.endConnection();
        mBillingClient = null;
    }

    /**
     * When the client is already connected it queries at once; otherwise it queries only after
     * setup reports OK. A disconnect only shows a toast, and nothing here reconnects.
     */
    private void loadInAppPurchase() {
        initBillingClient();
        if (mBillingClient.isReady()) {
            queryPurchase();
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int billingResponseCode) {
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {
                        queryPurchase();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Toast.makeText(mContext, R.string.billing_service_disconnected, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The number of owned subscriptions picks the endpoint: zero sends nothing, one uses the
     * single update call, and two use the combined call. With three or more, no branch matches and
     * nothing is sent.
     */
    private void queryPurchase() {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result != null && result.getPurchasesList() != null) {
            int length = result.getPurchasesList().size();

            if (length == 0) {
                return;
            } else if (length == 1) {
                final Purchase purchase = result.getPurchasesList().get(0);
                updateSubscriptionInBackground(purchase.getSku(), purchase.getPurchaseToken());
            } else if (length == 2) {
                final Purchase purchase1 = result.getPurchasesList().get(0);
                final String sku1 = purchase1.getSku();
                final String subscriptionToken1 = purchase1.getPurchaseToken();
                final Purchase purchase2 = result.getPurchasesList().get(1);
                final String sku2 = purchase2.getSku();
                final String subscriptionToken2 = purchase2.getPurchaseToken();
                updateSubscriptionsInBackground(sku1, subscriptionToken1, sku2, subscriptionToken2);
            }
        }
    }

    /**
     * Elite is checked first, so a store that reports both elite and subscribed gets the elite
     * setup.
     */
    public void setUpBySubscription() {
        boolean isElite = SubscriptionStore.getInstance().isEliteMember();
        boolean isSubscribed = SubscriptionStore.getInstance().isSubscribed();
        if (isElite) {
            setUpElitePlan();
        } else if (isSubscribed) {
            setUpBasicPlan();
        } else {
            setUpNotSubscribed();
        }
    }

    /**
     * A user with no subscription gets the same setup as the basic plan.
     */
    public void setUpNotSubscribed() {
        setUpBasicPlan();
    }

    public void setUpBasicPlan() {

    }

    public void setUpElitePlan() {

    }

    //region Plans
    public void updateSubscription(Purchase purchase) {
        // The purchase listener in initBillingClient also calls this; it reports the purchased SKU
        // and its token to the server.
        updateSubscriptionInBackground(purchase.getSku(), purchase.getPurchaseToken());
    }

    /**
     * Asks the server for the current subscription, using the stored access token and the platform
     * "android". A non-null result is stored, and the listener hears of it only if the store
     * reports a change. A null result clears the store and always notifies the listener with null.
     */
    private void getUserSubscriptionInBackground() {
        Call<SubscriptionResponse> call = AppContext.getApiService(mContext)
                .getSubscription(AuthStore.getAccessToken(mContext), "android");
        call.enqueue(new ApiCallback<SubscriptionResponse>() {
            @Override
            public void success(SubscriptionResponse subscription, Response<SubscriptionResponse> response) {
                if (subscription.getUserSubscription() != null) {
                    boolean expired = SubscriptionStore.getInstance().expired(subscription.getUserSubscription());
                    if (expired) {
                        Toast.makeText(mContext, R.string.subscription_expired, Toast.LENGTH_LONG).show();
                    }

                    // setUpBySubscription runs whether or not the store changed, so the setup is
                    // reapplied even for an identical answer.
                    final boolean isUpdated = SubscriptionStore.getInstance().updateCurrentSubscription(subscription.getUserSubscription());
                    setUpBySubscription();
                    if (isUpdated && mListener != null) {
                        mListener.onUserSubscriptionUpdated(subscription.getUserSubscription());
                    }
                } else {
                    SubscriptionStore.getInstance().clear();
                    setUpBySubscription();
                    if (mListener != null) {
                        mListener.onUserSubscriptionUpdated(null);
                    }
                }
            }

            @Override
            public void failure(boolean isNetworkError, String errorMessage, String statusMessage) {

            }
        });
    }

    /**
     * Reports one purchase. Its success path matches getUserSubscriptionInBackground, but a null
     * body is ignored and the store is left as it was.
     */
    private void updateSubscriptionInBackground(String sku, String subscriptionToken) {
        Call<UserSubscription> call = AppContext.getApiService(mContext)
                .updateSubscription(AuthStore.getAccessToken(mContext), "android", sku, subscriptionToken);
        call.enqueue(new ApiCallback<UserSubscription>() {
            @Override
            public void success(UserSubscription subscription, Response<UserSubscription> response) {
                if (subscription != null) {
                    boolean expired = SubscriptionStore.getInstance().expired(subscription);
                    if (expired) {
                        Toast.makeText(mContext, R.string.subscription_expired, Toast.LENGTH_LONG).show();
                    }

                    final boolean isUpdated = SubscriptionStore.getInstance().updateCurrentSubscription(subscription);
                    setUpBySubscription();
                    if (isUpdated && mListener != null) {
                        mListener.onUserSubscriptionUpdated(subscription);
                    }
                }
            }

            @Override
            public void failure(boolean isNetworkError, String errorMessage, String statusMessage) {

            }

            @Override
            public boolean failureWithCode(boolean isNetworkError, String errorMessage, String statusMessage, int code) {
                // Server reports that the user has no subscription
                if (code == 11027) {
                    SubscriptionStore.getInstance().clear();
                    setUpBySubscription();
                    if (mListener != null) {
                        mListener.onUserSubscriptionUpdated(null);
                    }
                }
                // The parent class's handling still runs after the clear, and its return value is
                // passed on unchanged.
                return super.failureWithCode(isNetworkError, errorMessage, statusMessage, code);
            }
        });
    }

    /**
     * Reports two purchases in one request; the response carries one result per purchase, and
     * either may be null.
     */
    private void updateSubscriptionsInBackground(String sku1, String subscriptionToken1, String sku2, String subscriptionToken2) {
        Call<SubscriptionsResponse> call = AppContext.getApiService(mContext)
                .updateSubscriptions(AuthStore.getAccessToken(mContext), "android", sku1, subscriptionToken1, sku2, subscriptionToken2);
        call.enqueue(new ApiCallback<SubscriptionsResponse>() {
            @Override
            public void success(SubscriptionsResponse data, Response<SubscriptionsResponse> response) {
                UserSubscription userSubscription1 = data.getUserSubscription1();
                UserSubscription userSubscription2 = data.getUserSubscription2();

                // Because of the else-if, at most one expiry toast is shown even when both results
                // are expired.
                if (userSubscription1 != null && SubscriptionStore.getInstance().expired(userSubscription1)) {
                    Toast.makeText(mContext, R.string.subscription_expired, Toast.LENGTH_LONG).show();
                } else if (userSubscription2 != null && SubscriptionStore.getInstance().expired(userSubscription2)) {
                    Toast.makeText(mContext, R.string.subscription_expired, Toast.LENGTH_LONG).show();
                }

                // When exactly one result is unexpired, that one is stored. When both are
                // unexpired or both expired, the higher priority wins and a tie keeps the second.
                // For example, priorities 1 and 3 give 1 > 3 false, so the second (3) is stored;
                // priorities 3 and 1 copy the first over the second, so 3 is stored.
                if (userSubscription1 != null && userSubscription2 != null) {
                    if (userSubscription1.isExpired() && !userSubscription2.isExpired()) {
                        final boolean isUpdated = SubscriptionStore.getInstance().updateCurrentSubscription(userSubscription2);
                        if (isUpdated && mListener != null) {
                            mListener.onUserSubscriptionUpdated(userSubscription2);
                        }
                    } else if (!userSubscription1.isExpired() && userSubscription2.isExpired()) {
                        final boolean isUpdated = SubscriptionStore.getInstance().updateCurrentSubscription(userSubscription1);
                        if (isUpdated && mListener != null) {
                            mListener.onUserSubscriptionUpdated(userSubscription1);
                        }
                    } else if (!userSubscription1.isExpired() && !userSubscription2.isExpired()) {
                        // Overwriting userSubscription2 with the winner lets a single store call
                        // serve both outcomes.
                        if (userSubscription1.getPriority() > userSubscription2.getPriority()) {
                            userSubscription2 = userSubscription1;
                        }
                        final boolean isUpdated = SubscriptionStore.getInstance().updateCurrentSubscription(userSubscription2);
                        if (isUpdated && mListener != null) {
                            mListener.onUserSubscriptionUpdated(userSubscription2);
                        }
                    } else {
                        if (userSubscription1.getPriority() > userSubscription2.getPriority()) {
                            userSubscription2 = userSubscription1;
                        }
                        final boolean isUpdated = SubscriptionStore.getInstance().updateCurrentSubscription(userSubscription2);
                        if (isUpdated && mListener != null) {
                            mListener.onUserSubscriptionUpdated(userSubscription2);
                        }
                    }
                } else if (userSubscription1 != null) {
                    final boolean isUpdated = SubscriptionStore.getInstance().updateCurrentSubscription(userSubscription1);
                    if (isUpdated && mListener != null) {
                        mListener.onUserSubscriptionUpdated(userSubscription1);
                    }
                } else if (userSubscription2 != null) {
                    final boolean isUpdated = SubscriptionStore.getInstance().updateCurrentSubscription(userSubscription2);
                    if (isUpdated && mListener != null) {
                        mListener.onUserSubscriptionUpdated(userSubscription2);
                    }
                } else {
                    // Neither purchase matched a subscription on the server, so the cache is
                    // cleared and the listener is always told null.
                    SubscriptionStore.getInstance().clear();
                    if (mListener != null) {
                        mListener.onUserSubscriptionUpdated(null);
                    }
                }

                // The setup is reapplied once, after whichever branch ran; here that happens after
                // the listener call, the reverse of the single-result paths.
                setUpBySubscription();
            }

            @Override
            public void failure(boolean isNetworkError, String errorMessage, String statusMessage) {
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The progress indicator is hidden first on both success and failure. The first plan whose
     * priority equals the argument supplies the SKU, so with duplicates the earlier one wins. If
     * nothing matches, including an empty list, an error toast is shown and no purchase starts.
     */
    public void getSubscriptionPlan(final int priority) {
        mContext.showProgress();
        Call<List<Subscription>> call = AppContext.getApiService(mContext)
                .getSubscriptionPlans(AuthStore.getAccessToken(mContext), "android");
        call.enqueue(new ApiCallback<List<Subscription>>() {
            @Override
            public void success(List<Subscription> data, Response<List<Subscription>> response) {
                mContext.hideProgress();
                boolean exist = false;
                String sku = null;
                for (Subscription subscription : data) {
                    if (subscription.getPriority() == priority) {
                        exist = true;
                        sku = subscription.getProductId();
                        break;
                    }
                }
                if (!exist) {
                    Toast.makeText(mContext, R.string.msg_unexpected_error, Toast.LENGTH_SHORT).show();
                } else {
                    attemptPurchase(sku);
                }
            }

            @Override
            public void failure(boolean isNetworkError, String errorMessage, String statusMessage) {
                mContext.hideProgress();
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the same connect-then-act pattern as loadInAppPurchase; the SKU is final so the setup
     * callback can use it.
     */
    private void attemptPurchase(final String sku) {
        initBillingClient();
        if (mBillingClient.isReady()) {
            getProductDetails(sku);
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int billingResponseCode) {
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {
                        getProductDetails(sku);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Toast.makeText(mContext, R.string.billing_service_disconnected, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Queries details for the single SKU as a subscription. The returned details list is not read;
     * only the response code decides whether the flow starts.
     */
    private void getProductDetails(final String sku) {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            // If the cached current subscription is unexpired, its product id
                            // becomes the old SKU and the flow is built as a replacement with
                            // proration mode 2. With no cached subscription, or an expired one, it
                            // is a plain new purchase.
                            String oldSku = null;
                            UserSubscription userSubscription = SubscriptionStore.getInstance().getCurrentSubscription();
                            if (userSubscription != null && !userSubscription.isExpired()) {
                                oldSku = userSubscription.getSubscription().getProductId();
                            }

                            BillingFlowParams.Builder params = BillingFlowParams.newBuilder()
                                    .setSku(sku).setType(BillingClient.SkuType.SUBS);

                            if (!TextUtils.isEmpty(oldSku)) {
                                params.setOldSku(oldSku);
                                params.setReplaceSkusProrationMode(2);
                            }

                            BillingFlowParams flowParams = params.build();
                            // The launch result is not checked; the outcome arrives through the
                            // PurchasesUpdatedListener set in initBillingClient.
                            mBillingClient.launchBillingFlow(mContext, flowParams);
                        }
                    }
                });
    }

    /**
     * Receives the new current subscription, or null when the server reports none and the store
     * has been cleared.
     */
    public interface OnUserSubscriptionUpdatedListener {
        void onUserSubscriptionUpdated(UserSubscription subscription);
    }
    //endregion
}
