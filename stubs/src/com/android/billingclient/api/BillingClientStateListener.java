// Stand-in for the Play Billing 1.x listener (not served).
package com.android.billingclient.api;

/**
 * Play Billing's listener also has onBillingServiceDisconnected, which is missing here.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
}
