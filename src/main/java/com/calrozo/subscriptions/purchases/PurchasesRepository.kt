/*
 * Wraps a BillingManager to track owned purchases and subscription SKU details for one no-ads
 * product and several subscriptions. initInstance must run first, since it creates the manager and
 * registers the update listener that every later call depends on. When setup finishes, purchases
 * are queried; that result marks purchases loaded and then either requests SKU details for the
 * three subscription ids or notifies listeners, and the arrival of SKU details marks them loaded
 * and notifies. Queries such as isNoAdsOwned and getOwnedSubscriptionPurchase give false or null
 * until both loads finish.
 */
package com.calrozo.subscriptions.purchases

import android.app.Activity
import android.app.Application
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.calrozo.myutillibrary.System.MyLog

class PurchasesRepository {
    /**
     * Reading this before initInstance has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mBillingManager: BillingManager
    lateinit var mPurchaseNoAdsSkuId: String

    private val mOnStateChangedListeners = ArrayList<OnStateChangedListener>()
    /**
     * Both flags are only ever set to true, inside the update listener; retryAfterError does not
     * clear them.
     */
    var mArePurchasesLoaded: Boolean = false
    var mAreSkuDetailsLoaded: Boolean = false

    fun initInstance(application: Application, purchaseNoAdsSkuId: String) {
        mPurchaseNoAdsSkuId = purchaseNoAdsSkuId

        // Later calls only replace the no-ads SKU id and keep the existing manager and listener.
        if (!this::mBillingManager.isInitialized) {
            mBillingManager = BillingManager(application)
            mBillingManager.initBilling(getUpdatesListener())
        }
    }

    /**
     * Builds a new listener object and runs setup again on the same manager, so initInstance must
     * have been called before.
     */
    fun retryAfterError() {
        mBillingManager.initBilling(getUpdatesListener())
    }

    fun addOnStateChangedListener(onStateChangedListener: OnStateChangedListener) {
        mOnStateChangedListeners.add(onStateChangedListener)
    }

    fun removeOnStateChangedListener(onStateChangedListener: OnStateChangedListener) {
        mOnStateChangedListeners.remove(onStateChangedListener)
    }

    fun restorePurchases() {
        // Results arrive asynchronously through onPurchasesUpdated, not as a return value.
        mBillingManager.queryPurchases(true)
    }

    fun purchaseNoAds(activity: Activity) {
        mBillingManager.initiatePurchaseFlow(activity, mPurchaseNoAdsSkuId, null, BillingClient.SkuType.INAPP)
    }

    fun purchaseSubscription(activity: Activity, skuId: String) {
        // The first owned purchase whose SKU details have type SUBS is passed as the old SKU so
        // the new subscription flow can replace it; without one, null is passed.
        var oldSkuId: String? = null

        val currentPurchases = mBillingManager.purchases
        for (purchase: com.android.billingclient.api.Purchase in currentPurchases) {
            if (isSubscription(purchase)) {
                oldSkuId = purchase.sku
                break
            }
        }

        if (oldSkuId != null) {
            mBillingManager.initiatePurchaseFlow(activity, skuId, oldSkuId, BillingClient.SkuType.SUBS)
        }
        else {
            mBillingManager.initiatePurchaseFlow(activity, skuId, null, BillingClient.SkuType.SUBS)
        }
    }

    fun getState(): Int {
        return mBillingManager.state
    }

    fun isLoaded(): Boolean {
        // Both flags can be true while the manager holds no SKU details, for example after an
        // empty details response, and this still returns false.
        if (mArePurchasesLoaded && mAreSkuDetailsLoaded && mBillingManager.skuDetails.size > 0) {
            return true
        }
        return false
    }

    fun isNoAdsOwned(): Boolean {
        if (!isLoaded()) {
            return false
        }

        val currentPurchases = mBillingManager.purchases
        for (purchase: com.android.billingclient.api.Purchase in currentPurchases) {
            if (purchase.sku == mPurchaseNoAdsSkuId) {
                return true
            }
        }

        return false
    }

    fun getOwnedSubscriptionPurchase(): Purchase? {
        if (!isLoaded()) {
            return null
        }

        val ownedSubscription = getOwnedSubscription()
        if (ownedSubscription == null) {
            return null
        }

        // A subscription whose SKU details are not held yields null rather than a partial
        // Purchase.
        val skuDetails = getSkuDetails(ownedSubscription.sku) ?: return null

        val purchase = Purchase()
        // priceAmountMicros counts millionths of the currency unit, so a price of 4.99 is stored
        // as 4990000.
        purchase.priceAmount = skuDetails.priceAmountMicros
        purchase.priceCurrencyCode = skuDetails.priceCurrencyCode
        purchase.productId = skuDetails.sku
        purchase.orderId = ownedSubscription.orderId
        purchase.purchaseToken = ownedSubscription.purchaseToken
        purchase.purchaseDate = ownedSubscription.purchaseTime

        return purchase
    }

    fun getSkuDetails(skuId: String): SkuDetails? {
        val skuDetails = mBillingManager.skuDetails
        for (sku: SkuDetails in skuDetails) {
            if (skuId == sku.sku) {
                return sku
            }
        }

        return null
    }

    private fun getOwnedSubscription(): com.android.billingclient.api.Purchase? {
        val currentPurchases = mBillingManager.purchases
        for (purchase: com.android.billingclient.api.Purchase in currentPurchases) {
            if (isSubscription(purchase)) {
                return purchase
            }
        }

        return null
    }

    private fun isSubscription(purchase: com.android.billingclient.api.Purchase): Boolean {
        // A SKU without loaded details is never treated as a subscription, so before the details
        // arrive no purchase counts as one.
        val skuDetails = getSkuDetails(purchase.sku) ?: return false
        return (skuDetails.type == BillingClient.SkuType.SUBS)
    }

    private fun getUpdatesListener(): BillingManager.BillingUpdatesListener {
        return object: BillingManager.BillingUpdatesListener {
            override fun onBillingClientSetupFinished() {
                MyLog.e("Billing client setup finished")
                mBillingManager.queryPurchases(true)
            }

            override fun onPurchasesUpdated(purchases: List<com.android.billingclient.api.Purchase>) {
                MyLog.e("Billing client purchases updated. Count: ${purchases.size}")

                // Every purchase other than the no-ads one counts as a subscription; more than one means stale data, so query again
                val subscriptionsOwned = purchases.count { it.sku != mPurchaseNoAdsSkuId }
                // Example: the no-ads purchase plus the year and month purchases gives a count of
                // 2, so purchases are queried again and the loaded flag stays unset.
                if (subscriptionsOwned > 1) {
                    MyLog.e("Billing client returned active subscriptions count > 1")
                    mBillingManager.queryPurchases(true)
                    return
                }

                mArePurchasesLoaded = true

                // On the first load the details are requested and listeners are notified later
                // from onSkuDetailsUpdated; afterwards listeners are notified straight away.
                if (mBillingManager.skuDetails.isEmpty()) {
                    val skuIds = ArrayList<String>()
                    skuIds.add(BillingConstants.SKU_ID_YEAR)
                    skuIds.add(BillingConstants.SKU_ID_MONTH)
                    skuIds.add(BillingConstants.SKU_ID_WEEK)
                    mBillingManager.querySubscriptionSkuDetailsAsync(BillingClient.SkuType.SUBS, skuIds)
                }
                else {
                    callOnStateChangedListeners()
                }
            }

            override fun onSkuDetailsUpdated(skuDetails: ArrayList<SkuDetails>) {
                // The flag is set whatever the list holds; isLoaded separately checks that the
                // manager's details are non-empty.
                mAreSkuDetailsLoaded = true
                callOnStateChangedListeners()
            }

            override fun onStateChanged(newState: Int) {
                // Only non-zero states reach the listeners.
                if (newState != 0) {
                    callOnStateChangedListeners()
                }
            }

            override fun onConsumeFinished(token: String, result: Int) {}
        }
    }

    private fun callOnStateChangedListeners() {
        // Each listener receives the manager's state as read at the moment it is called.
        mOnStateChangedListeners.forEach { it.onStateChanged(getState()) }
    }

    interface OnStateChangedListener {
        fun onStateChanged(newState: Int)
    }

}
