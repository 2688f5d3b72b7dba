// Stand-in for the Play Billing client 1.x (not served): answers unpaid (no purchases; a purchase
// flow ends USER_CANCELED). Only setPurchasesForTest() makes it hold purchases. Products come from
// catalog.json beside it on the class path (stubs/resources).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    private static final List<Purchase> sPurchases = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored here; the real client keeps it in order to bind the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Tests only: the purchases the store reports as owned from now on. */
    public static synchronized void setPurchasesForTest(List<Purchase> purchases) {
        sPurchases.clear();
        sPurchases.addAll(purchases);
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Setup always reports OK on the main looper without any store connection, whereas the real
     * client can report failures.
     */
    public void startConnection(BillingClientStateListener listener) {
        mHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        try {
            List<SkuDetails> catalog = readCatalog();
            synchronized (BillingClient.class) {
                for (Purchase p : sPurchases) {
                    for (SkuDetails d : catalog) {
                        // Unlike Play, a test purchase is reported only when catalog.json lists
                        // its SKU with the requested type; any other SKU is dropped.
                        if (d.getSku().equals(p.getSku()) && d.getType().equals(skuType)) owned.add(p);
                    }
                }
            }
        } catch (Exception e) {
            return new Purchase.PurchasesResult(BillingResponse.ERROR, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, owned);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        mHandler.post(() -> {
            List<SkuDetails> found = new ArrayList<>();
            try {
                for (SkuDetails d : readCatalog()) {
                    if (d.getType().equals(params.mType) && params.mSkus.contains(d.getSku())) found.add(d);
                }
            } catch (Exception e) {
                listener.onSkuDetailsResponse(BillingResponse.ERROR, null);
                return;
            }
            listener.onSkuDetailsResponse(BillingResponse.OK, found);
        });
    }

    /**
     * The activity and the params are ignored, and no purchase screen opens.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        mHandler.post(() -> mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    private static List<SkuDetails> readCatalog() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json")) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        JSONArray items = new JSONArray(out.toString("UTF-8"));
        List<SkuDetails> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) list.add(new SkuDetails(items.getJSONObject(i).toString()));
        return list;
    }

    public static final class Builder {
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
