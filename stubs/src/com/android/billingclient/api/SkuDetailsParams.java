// Stand-in for the Play Billing 1.x SkuDetailsParams (not served).
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    String mType;
    List<String> mSkus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            mParams.mSkus = skus;
            return this;
        }

        public Builder setType(String type) {
            mParams.mType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
