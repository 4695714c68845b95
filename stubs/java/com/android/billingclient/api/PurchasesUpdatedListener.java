// Stand-in for the Play Billing library 1.x, which no registry here serves: the billing flow's listener.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
