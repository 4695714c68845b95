// Stand-in for the Play Billing library 1.x, which no registry here serves: what a billing flow buys.
package com.android.billingclient.api;

public class BillingFlowParams {
    private String mSku;
    /**
     * Type and proration mode have no getter in this stub, unlike the library's getSkuType and
     * getReplaceSkusProrationMode.
     */
    private String mType;
    private String mOldSku;
    private int mReplaceSkusProrationMode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return mSku;
    }

    public String getOldSku() {
        return mOldSku;
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            mParams.mType = type;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            mParams.mOldSku = oldSku;
            return this;
        }

        public Builder setReplaceSkusProrationMode(int replaceSkusProrationMode) {
            mParams.mReplaceSkusProrationMode = replaceSkusProrationMode;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
