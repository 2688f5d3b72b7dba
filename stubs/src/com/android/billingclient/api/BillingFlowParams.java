// Stand-in for the Play Billing 1.x BillingFlowParams (not served).
package com.android.billingclient.api;

/**
 * Unlike Play Billing's class, this stub has no getters.
 */
public class BillingFlowParams {
    String mSku;
    String mType;
    String mOldSku;

    public static Builder newBuilder() {
        return new Builder();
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

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
