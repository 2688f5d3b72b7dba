/*
 * Onboarding store screen for the weekly subscription. On each resume it records that it was
 * displayed, and it pops itself once an active subscription exists. When the base class reports a
 * loaded state, it wires the purchase, restore and manage buttons and shows the price. Its three
 * visibility hooks interact: showing the loading view hides the loaded view, and isLoadedViewShown
 * brings the loaded view back when loading ends. A slanted background panel is drawn into a bitmap
 * after layout, with retries until the view has a nonzero size.
 */
package com.calrozo.ui.menuFragments.storeFragments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.calrozo.subscriptions.purchases.BillingConstants
import com.calrozo.ui.R
import com.calrozo.util.PreferenceUtil

class OnboardingStoreFragment : BaseStoreFragment() {

    /**
     * Becomes true the first time the loaded view is shown and is never reset, so a later loading
     * phase restores the loaded view when it ends.
     */
    private var isLoadedViewShown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_onboarding_store, null)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the view exists; requireView throws if it does not.
        val toolbar = requireView().findViewById<Toolbar>(R.id.storeOnboardingToolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The back arrow pops this fragment off the fragment manager's back stack.
                fragmentManager?.popBackStack()
            }
        })
        setupBackgroundOverlay()
    }

    override fun onResume() {
        super.onResume()
        PreferenceUtil.setOnboardingStoreDisplayed(context)
        // Runs after super.onResume has attached the listeners and redrawn.
        closeFragmentIfActiveSubscriptionExists()
    }

    private fun closeFragmentIfActiveSubscriptionExists() {
        // Any non-null result closes the screen, including an expired subscription whose status is
        // still pending.
        val activeSubscription = getSubscriptionsRepository().getActiveSubscription() ?: return
        fragmentManager?.popBackStack()
    }

    /**
     * The repository stores the synced record before it forwards success, so this check sees the
     * new subscription.
     */
    override fun onSubscriptionPurchased() {
        closeFragmentIfActiveSubscriptionExists()
    }

    override fun setLoadedViewVisibility(isVisible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.storeOnboardingLoadedView).visibility = if (isVisible) View.VISIBLE else View.GONE
        if (isVisible) {
            isLoadedViewShown = true
        }
    }

    /**
     * Hiding the loaded view here leaves isLoadedViewShown set, which lets the second branch
     * restore the loaded view once loading stops.
     */
    override fun setLoadingViewVisibility(isVisible: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.storeOnboardingLoadingContainer).visibility = if (isVisible) View.VISIBLE else View.GONE
        if (isVisible) {
            setLoadedViewVisibility(false)
        }
        if (!isVisible && isLoadedViewShown) {
            setLoadedViewVisibility(true)
        }
    }

    override fun setErrorViewVisibility(isVisible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.storeOnboardingErrorView).visibility = if (isVisible) View.VISIBLE else View.GONE
        // The retry click listener is set again on every call, whether or not the view is visible.
        requireView().findViewById<LinearLayout>(R.id.storeOnboardingErrorView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getPurchasesRepository().retryAfterError()
            }
        })
    }

    /**
     * Reached only when the base class found the repository loaded and no error.
     */
    override fun updateUi() {
        requireView().findViewById<FrameLayout>(R.id.storeOnboardingPurchaseButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getPurchasesRepository().purchaseSubscription(activity!!, BillingConstants.SKU_ID_WEEK)
            }
        })

        requireView().findViewById<TextView>(R.id.storeOnboardingRestorePurchases).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getPurchasesRepository().restorePurchases()
            }
        })

        requireView().findViewById<TextView>(R.id.storeOnboardingManageSubscriptions).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                openManageSubscriptionsPage()
            }
        })

        // The weekly SKU details are asserted non-null and throw otherwise.
        val skuDetails = getPurchasesRepository().getSkuDetails(BillingConstants.SKU_ID_WEEK)
        requireView().findViewById<TextView>(R.id.onboardingStoreButtonPurchaseCondition).text =
                getString(R.string.subscription_title_priceConditionPerWeekFull, getPriceString(skuDetails!!))
        // Copies the same price text into the second label.
        requireView().findViewById<TextView>(R.id.onboardingStorePurchaseCondition).text =
                requireView().findViewById<TextView>(R.id.onboardingStoreButtonPurchaseCondition).text
    }

    private fun setupBackgroundOverlay() {
        // post runs after the view is attached and laid out, so measured sizes are normally
        // available.
        requireView().findViewById<ImageView>(R.id.storeOnboardingBackgroundOverlay).post(object : java.lang.Runnable {
            override fun run() {
                val contentHeight = getView()?.findViewById<View>(R.id.storeOnboardingContent)?.height ?: return
                val fullHeight = getView()?.height ?: return
                val fullWidth = getView()?.width ?: return
                // Any zero size means layout is not done yet, so the drawing is posted again.
                if (contentHeight == 0 || fullWidth == 0 || fullHeight == 0) {
                    setupBackgroundOverlay()
                    return
                }
                // Top edge of the panel, measured from the bottom as the content height minus the
                // double space. Example: height 2000, content 800 and spacing 32 give 2000 - 768 =
                // 1232.
                val startY = fullHeight - (contentHeight - resources.getDimensionPixelSize(R.dimen.space_x2))
                val startX = fullWidth
                // By the law of sines, with angles of 11° and 79°, the rise is width × sin 11° /
                // sin 79°, which equals width × tan 11°. Example: width 1080 gives about 210 px.
                val widen = startX.toDouble() * Math.sin(degreesToRadians(11.0)) / Math.sin(degreesToRadians(79.0))
                val bmp = Bitmap.createBitmap(fullWidth, fullHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                val bkgrdPaint = Paint()
                bkgrdPaint.color = resources.getColor(R.color.store_background)
                bkgrdPaint.style = Paint.Style.FILL_AND_STROKE
                canvas.drawColor(Color.TRANSPARENT)
                // Fills the full width from startY down to the bottom with the store background.
                canvas.drawRect(0F, startY.toFloat(), startX.toFloat(), fullHeight.toFloat(), bkgrdPaint)
                val polygonPath = Path()
                // Triangle from the raised left point, to the right edge at startY, then back to
                // the left at startY. This gives an edge that slopes up 11° toward the left.
                polygonPath.moveTo(0F, startY.toFloat() - widen.toFloat())
                polygonPath.lineTo(startX.toFloat(), startY.toFloat())
                polygonPath.lineTo(0F, startY.toFloat())
                polygonPath.close()
                canvas.drawPath(polygonPath, bkgrdPaint)
                // The bitmap is the same size as the fragment view, so the overlay covers it one
                // pixel for one pixel.
                requireView().findViewById<ImageView>(R.id.storeOnboardingBackgroundOverlay).setImageBitmap(bmp)
            }
        })
    }

    /**
     * Converts degrees to radians, because Math.sin takes radians.
     */
    private fun degreesToRadians(deg: Double): Double {
        return deg * Math.PI / 180
    }

}

// support-fragment 27.0.2 has no requireView() (it came in 27.1.0)
private fun android.support.v4.app.Fragment.requireView(): View = view!!
