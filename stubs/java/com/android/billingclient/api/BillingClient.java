// Stand-in for the Play Billing library 1.x, which no registry here serves: a store that answers unpaid
// (no purchases; a launched flow ends without one) unless a test fills sTestPurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    /**
     * Test hook, set only by code under src/test: the purchases the store holds for the user.
     * queryPurchases returns them, and a billing flow for one of their skus completes with that
     * purchase. Empty, the store answers unpaid.
     */
    @VisibleForTesting
    public static final List<Purchase> sTestPurchases = new ArrayList<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Setup finishes OK on the main thread, as the billing service would answer.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        mReady = false;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(sTestPurchases));
    }

    /**
     * The store holds no product catalog, so the details list is empty.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
            }
        });
    }

    /**
     * The flow ends on the main thread: with the held purchase of that sku, which replaces the
     * purchase of an old sku given, or cancelled by the user without one.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = null;
        for (Purchase purchase : sTestPurchases) {
            if (purchase.getSku().equals(params.getSku())) {
                bought = purchase;
                break;
            }
        }
        final List<Purchase> purchases = bought != null ? Collections.singletonList(bought) : null;
        if (bought != null && params.getOldSku() != null) {
            for (int i = sTestPurchases.size() - 1; i >= 0; i--) {
                if (sTestPurchases.get(i).getSku().equals(params.getOldSku())) sTestPurchases.remove(i);
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(purchases != null ? BillingResponse.OK : BillingResponse.USER_CANCELED, purchases);
            }
        });
        return BillingResponse.OK;
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
