/*
 * Wraps the Play Billing client for a single listener. It connects on demand, caches owned in-app
 * and subscription purchases and subscription SKU details, and launches purchase flows. Every
 * client call goes through executeServiceRequest, which runs it at once when the client is ready,
 * or after a successful connection. initBilling must be called first, since it builds the client
 * and sets the listener that every state change notifies. A finished purchase flow triggers a
 * fresh purchase query instead of using the list passed in.
 */
package com.calrozo.subscriptions.purchases;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.calrozo.myutillibrary.System.MyLog;
import com.calrozo.ui.R;

import java.util.ArrayList;
import java.util.List;

/** Talks to the Play Billing client: connection, owned purchases, subscription SKU details, purchase flow. */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * These values are passed to onStateChanged. The state starts as LOADING.
     */
    private static final int STATE_OK = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_ERROR = 3;

    private final Application mApp;
    private BillingClient mBillingClient;
    private BillingUpdatesListener mListener;
    private final List<Purchase> mPurchases = new ArrayList<>();
    private final ArrayList<SkuDetails> mSkuDetails = new ArrayList<>();
    private int mState = STATE_LOADING;

    public BillingManager(Application app) {
        mApp = app;
        // The constructor publishes the SKU ids to BillingConstants' static fields.
        BillingConstants.SKU_ID_WEEK = app.getString(R.string.pref_sku_id_week);
        BillingConstants.SKU_ID_MONTH = app.getString(R.string.pref_sku_id_month);
        BillingConstants.SKU_ID_YEAR = app.getString(R.string.pref_sku_id_year);
    }

    public void initBilling(BillingUpdatesListener listener) {
        mListener = listener;
        // The client is built once. Later calls only replace the listener and reconnect if needed.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mApp).setListener(this).build();
        }
        setState(STATE_LOADING);
        // Setup-finished is reported only once the client is connected. A failed connection only
        // sets the error state.
        executeServiceRequest(() -> mListener.onBillingClientSetupFinished());
    }

    public List<Purchase> getPurchases() {
        // Live cached list, refilled in place by each successful query.
        return mPurchases;
    }

    public ArrayList<SkuDetails> getSkuDetails() {
        return mSkuDetails;
    }

    public int getState() {
        return mState;
    }

    public void queryPurchases(boolean showLoading) {
        // With showLoading false, the current state stays until the result arrives, as after a
        // purchase flow.
        if (showLoading) {
            setState(STATE_LOADING);
        }
        executeServiceRequest(() -> {
            Purchase.PurchasesResult inApp = mBillingClient.queryPurchases(SkuType.INAPP);
            Purchase.PurchasesResult subs = mBillingClient.queryPurchases(SkuType.SUBS);
            // Both queries must succeed. If either fails, the previous cached purchases stay and
            // the state becomes ERROR.
            if (inApp.getResponseCode() != BillingResponse.OK || subs.getResponseCode() != BillingResponse.OK) {
                MyLog.e("Billing: query purchases failed: " + inApp.getResponseCode() + ", " + subs.getResponseCode());
                setState(STATE_ERROR);
                return;
            }
            mPurchases.clear();
            // In-app purchases come first, then subscriptions.
            mPurchases.addAll(inApp.getPurchasesList());
            mPurchases.addAll(subs.getPurchasesList());
            setState(STATE_OK);
            mListener.onPurchasesUpdated(mPurchases);
        });
    }

    public void initiatePurchaseFlow(Activity activity, String skuId, String oldSkuId, String skuType) {
        // oldSkuId names the subscription that the new one replaces.
        executeServiceRequest(() -> mBillingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSku(skuId).setOldSku(oldSkuId).setType(skuType).build()));
    }

    public void querySubscriptionSkuDetailsAsync(String skuType, List<String> skuIds) {
        executeServiceRequest(() -> mBillingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(skuIds).setType(skuType).build(),
                (responseCode, skuDetailsList) -> {
                    // On failure the previous SKU details are kept.
                    if (responseCode != BillingResponse.OK) {
                        MyLog.e("Billing: query SKU details failed: " + responseCode);
                        setState(STATE_ERROR);
                        return;
                    }
                    mSkuDetails.clear();
                    // Replaces the cache with the returned details before notifying the listener.
                    mSkuDetails.addAll(skuDetailsList);
                    setState(STATE_OK);
                    mListener.onSkuDetailsUpdated(mSkuDetails);
                }));
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingResponse.OK) {
            // Refreshes the cache from the client without showing loading.
            queryPurchases(false);
        } else {
            MyLog.e("Billing: purchase flow ended without a purchase: " + responseCode);
        }
    }

    private void executeServiceRequest(Runnable request) {
        // A ready client runs the request synchronously on the calling thread.
        if (mBillingClient.isReady()) {
            request.run();
            return;
        }
        // Each call made while the client is not ready starts a connection. The request then runs
        // in its callback.
        mBillingClient.startConnection(responseCode -> {
            if (responseCode == BillingResponse.OK) {
                request.run();
            } else {
                MyLog.e("Billing: setup failed: " + responseCode);
                setState(STATE_ERROR);
            }
        });
    }

    private void setState(int state) {
        // Every state change notifies the listener, so it must already be set.
        mState = state;
        mListener.onStateChanged(state);
    }

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onSkuDetailsUpdated(ArrayList<SkuDetails> skuDetails);

        void onStateChanged(int newState);

        void onConsumeFinished(String token, int result);
    }
}
