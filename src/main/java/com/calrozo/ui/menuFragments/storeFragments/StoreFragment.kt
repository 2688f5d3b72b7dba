/*
 * Runs the subscription store screen by filling in hooks from BaseStoreFragment. It switches
 * between the loading, loaded and error views. It fills the week, month and year cards with titles
 * and prices from purchasesRepository and makes each card start a purchase of its SKU. updateUi
 * marks the card for the active subscription with its expiry date. If no subscription is active
 * and the fragment's arguments ask for it, updateUi starts a weekly purchase once instead.
 * mPurchaseInitiated is the state shared by updateUi and startSubscriptionPurchase, so that
 * automatic purchase runs once.
 */
package com.calrozo.ui.menuFragments.storeFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calrozo.subscriptions.purchases.BillingConstants.SKU_ID_MONTH
import com.calrozo.subscriptions.purchases.BillingConstants.SKU_ID_WEEK
import com.calrozo.subscriptions.purchases.BillingConstants.SKU_ID_YEAR
import com.calrozo.ui.R

import java.text.DateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_store.*

class StoreFragment: BaseStoreFragment() {

    companion object {
        /**
         * Boolean argument key; when it is true and no subscription is active, updateUi starts the
         * weekly purchase without a tap.
         */
        const val intentParamStartPurchase = "StoreFragment_intentParamStartPurchase"
    }

    // Set once the automatic purchase has started, so later updateUi calls on this fragment
    // instance do not launch it again.
    private var mPurchaseInitiated = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_store, null)
    }

    override fun setLoadedViewVisibility(isVisible: Boolean) {
        storeLoadedView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setLoadingViewVisibility(isVisible: Boolean) {
        storeLoadingContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setErrorViewVisibility(isVisible: Boolean) {
        storeErrorView.visibility = if (isVisible) View.VISIBLE else View.GONE
        // Tapping the error view asks the repository to retry; the listener is attached whether
        // the view is being shown or hidden.
        storeErrorView.setOnClickListener {
            purchasesRepository.retryAfterError()
        }
    }

    override fun setupPurchaseButtons() {
        // Each details object is unwrapped with !! below, so this method needs details for all
        // three SKUs to be loaded before it runs.
        val weekSubDetails = purchasesRepository.getSkuDetails(SKU_ID_WEEK)
        val monthSubDetails = purchasesRepository.getSkuDetails(SKU_ID_MONTH)
        val yearSubDetails = purchasesRepository.getSkuDetails(SKU_ID_YEAR)

        // The weekly card gets its price inside the condition text, while the month and year cards
        // get condition and price as separate strings.
        storePurchaseWeek.setup(
            getString(R.string.store_subscription_name_1week),
            getString(R.string.subscription_title_priceConditionPerWeek, getPriceString(weekSubDetails!!)))
        storePurchaseMonth.setup(
            getString(R.string.store_subscription_name_1month),
            getString(R.string.subscription_title_pricePerMonth),
            getPriceString(monthSubDetails!!)
        )
        storePurchaseYear.setup(
            getString(R.string.store_subscription_name_1year),
            getString(R.string.subscription_title_pricePerYear),
            getPriceString(yearSubDetails!!)
        )
    }

    override fun updateUi() {
        storePurchaseWeek.setOnClickListener {
            purchasesRepository.purchaseSubscription(activity!!, SKU_ID_WEEK)
        }
        storePurchaseMonth.setOnClickListener {
            purchasesRepository.purchaseSubscription(activity!!, SKU_ID_MONTH)
        }
        storePurchaseYear.setOnClickListener {
            purchasesRepository.purchaseSubscription(activity!!, SKU_ID_YEAR)
        }
        storeManageSubscriptions.setOnClickListener{
            openManageSubscriptionsPage()
        }
        storeRestorePurchases.setOnClickListener {
            purchasesRepository.restorePurchases()
        }

        // Reset to visible on every call, so the stripe comes back if the active plan stops being
        // the yearly one.
        storeBestOffer.visibility = View.VISIBLE //used when need to hide one of "best offer" stripes

        // Only the branch whose SKU matches the active productId marks a card; an unrecognised
        // productId marks none and leaves the stripe visible.
        val activeSubscription = subscriptionsRepository.getActiveSubscription()
        if (activeSubscription == null) {
            startSubscriptionPurchase()
        } else if (activeSubscription.productId == SKU_ID_WEEK) {
            storePurchaseWeek.setChecked(formatExpirationDateString(activeSubscription.expirationDate))
        } else if (activeSubscription.productId == SKU_ID_MONTH) {
            storePurchaseMonth.setChecked(formatExpirationDateString(activeSubscription.expirationDate))
        } else if (activeSubscription.productId == SKU_ID_YEAR) {
            storePurchaseYear.setChecked(formatExpirationDateString(activeSubscription.expirationDate))
            // INVISIBLE rather than GONE keeps the stripe's space in the layout, so the cards do
            // not shift when the yearly plan is active.
            storeBestOffer.visibility = View.INVISIBLE
        }
    }

    private fun startSubscriptionPurchase() {
        // All three must hold: arguments exist, intentParamStartPurchase is true in them, and no
        // earlier call has started a purchase.
        if (arguments != null && arguments!!.getBoolean(intentParamStartPurchase, false) && !mPurchaseInitiated) {
            mPurchaseInitiated = true
            purchasesRepository.purchaseSubscription(activity!!, SKU_ID_WEEK)
        }
    }

    // Turns epoch milliseconds into a medium-length date in the device's default locale and puts
    // it into the active-till label.
    private fun formatExpirationDateString(dateMilis: Long): String {
        val date = Date(dateMilis)
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        return getString(R.string.subscriptions_label_activeTill, dateFormat.format(date))
    }

}
