// Stand-in for the Play Billing library 1.x, which no registry here serves: a product's details.
package com.android.billingclient.api;

public class SkuDetails {
}
