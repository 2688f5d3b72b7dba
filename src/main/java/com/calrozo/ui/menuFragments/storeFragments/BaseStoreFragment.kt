/*
 * Base class for store screens. While resumed, it listens for purchases-repository state changes
 * and subscription sync results, and redraws through a fixed sequence of abstract visibility
 * hooks. onResume attaches both listeners, asks the application to sync the active purchase and
 * then redraws; onPause detaches both, so no callbacks reach a paused fragment. updateUiBase
 * combines the repository state, the running sync and the last sync outcome to choose the loading,
 * error or loaded view. It calls updateUi only when none of these blocks it.
 */
package com.calrozo.ui.menuFragments.storeFragments

import android.net.Uri

import com.android.billingclient.api.SkuDetails
import com.calrozo.GenreApplication
import com.calrozo.subscriptions.purchases.PurchasesRepository
import com.calrozo.subscriptions.subscriptions.SubscriptionsRepository
import com.calrozo.ui.menuFragments.TabBarNavigationFragment
import com.calrozo.util.AndroidUtils

abstract class BaseStoreFragment : TabBarNavigationFragment() {

    private val subscriptionsManagerUrl = "https://play.google.com/store/account/subscriptions"

    /**
     * Starts true so no error is shown before any sync has run. After a failure it stays false
     * until the next success, which keeps the error view up.
     */
    protected var mSubscriptionsSyncSuccess = true
    /**
     * Micros per currency unit, as used by priceAmountMicros.
     */
    private val mPriceDivisor = 1000000.0
    /**
     * Built once when the fragment is constructed, so onPause removes the same instances that
     * onResume added.
     */
    private val mOnStateChangedListener = getOnStateChangeListener()
    private val mOnSubscriptionsApiTaskCompletedListener = getOnSubscriptionsApiTaskCompletedListener()

    protected abstract fun setLoadingViewVisibility(isVisible: Boolean)
    protected abstract fun setLoadedViewVisibility(isVisible: Boolean)
    protected abstract fun setErrorViewVisibility(isVisible: Boolean)
    protected abstract fun updateUi()
    protected open fun setupPurchaseButtons(){}
    protected open fun onSubscriptionPurchased(){}
    protected open fun onSubscriptionPurchaseFailed(){}

    override fun onResume() {
        super.onResume()
        getPurchasesRepository().addOnStateChangedListener(mOnStateChangedListener)
        getSubscriptionsRepository().setOnTaskCompletedListener(mOnSubscriptionsApiTaskCompletedListener)
        (activity?.application as GenreApplication).syncActivePurchase()
        updateUiBase()
    }

    override fun onPause() {
        super.onPause()
        getPurchasesRepository().removeOnStateChangedListener(mOnStateChangedListener)
        getSubscriptionsRepository().setOnTaskCompletedListener(null)
    }

    /**
     * Example: state 3 with a loaded repository hides loading, shows loaded, sets up buttons, then
     * shows the error view and returns without calling updateUi. Loading or not-loaded states
     * likewise stop before updateUi.
     */
    protected fun updateUiBase() {
        val state = getPurchasesRepository().getState()
        var isOkForPurchaseStateToBeShown = true
        if (isLoading(state)) {
            setLoadingViewVisibility(true)
            isOkForPurchaseStateToBeShown = false
        } else {
            setLoadingViewVisibility(false)
            setLoadedViewVisibility(true)
        }

        if (!getPurchasesRepository().isLoaded()) {
            setLoadedViewVisibility(false)
            isOkForPurchaseStateToBeShown = false
        } else {
            setupPurchaseButtons()
        }

        if (isError(state)) {
            setErrorViewVisibility(true)
            isOkForPurchaseStateToBeShown = false
        } else {
            setErrorViewVisibility(false)
        }

        if (!isOkForPurchaseStateToBeShown) {
            return
        }

        // Sets loaded visible and error hidden again right before updateUi, in case earlier hooks
        // changed them.
        setLoadedViewVisibility(true)
        setErrorViewVisibility(false)
        updateUi()
    }

    private fun getOnStateChangeListener(): PurchasesRepository.OnStateChangedListener {
        return object : PurchasesRepository.OnStateChangedListener{
            override fun onStateChanged(state: Int) {
                updateUiBase()
            }
        }
    }

    private fun getOnSubscriptionsApiTaskCompletedListener(): SubscriptionsRepository.OnApiTaskCompletedListener {
        return object : SubscriptionsRepository.OnApiTaskCompletedListener{
            override fun onTaskSuccess(taskCode: Int) {
                // The flag is set before updateUiBase so that isError sees the new outcome.
                mSubscriptionsSyncSuccess = true
                updateUiBase()
                onSubscriptionPurchased()
            }

            override fun onTaskFailed(taskCode: Int, errorMessage: String) {
                mSubscriptionsSyncSuccess = false
                updateUiBase()
                onSubscriptionPurchaseFailed()
            }
        }
    }

    /**
     * Example: 4990000 micros becomes 4.99 and gives "4.99"; 5000000 becomes 5.0 and gives "5".
     * String.format uses the default locale, so the decimal separator can differ.
     */
    protected fun getPriceString(skuDetails: SkuDetails): String {
        val price = skuDetails.priceAmountMicros
        val priceDouble = price / mPriceDivisor
        val priceString = String.format("%.2f", priceDouble)
        val priceLong = priceDouble.toLong()
        // A whole amount has no fractional part, so it is shown without decimals.
        if (priceDouble - priceLong.toDouble() == 0.0) {
            return "" + priceLong
        }
        return priceString
    }

    // 1 = loading state of the purchases repository
    private fun isLoading(purchasesRepositoryState: Int)
            = purchasesRepositoryState == 1
            || getSubscriptionsRepository().isTaskRunning()

    // 3 = error state of the purchases repository
    private fun isError(purchasesRepositoryState: Int)
            = purchasesRepositoryState == 3
            || !mSubscriptionsSyncSuccess

    protected fun openManageSubscriptionsPage() {
        AndroidUtils.launchViewIntent(context, Uri.parse(subscriptionsManagerUrl))
    }

}
