/*
 * Runs one background sync that turns a purchase into a subscription record, saves the result as
 * JSON in private shared preferences, and decides from the saved record whether access is granted.
 * syncSubscription cancels any running task and starts a new one on the thread pool. Its inner
 * listener clears mCurrentTask, stores the task's result and then forwards the outcome to the one
 * outside listener. getActiveSubscription reads back whatever storeReceivedSubscription last
 * wrote. mApp must be set before any method that touches preferences or starts a task.
 */
package com.calrozo.subscriptions.subscriptions

import android.app.Application
import android.content.Context
import android.os.AsyncTask

import com.google.gson.Gson
import com.calrozo.myutillibrary.System.MyLog
import com.calrozo.subscriptions.purchases.Purchase

import java.util.Date

class SubscriptionsRepository {

    /**
     * Must be assigned before syncing, storing or reading, because a lateinit property throws when
     * it is read unset.
     */
    lateinit var mApp: Application
    /**
     * Only one outside listener is held; setting a new one replaces the old one, and null detaches
     * it.
     */
    private var mOnTaskCompletedListener: OnApiTaskCompletedListener? = null

    val SHARED_PREFERENCES_NAME = "SubscriptionsRepository_SharedPreferences"
    val PARAM_SUBSCRIPTION = "SubscriptionsRepository_SharedPreferences_Subscription"

    /**
     * Codes compared with getVerificationStatus(): a pending record grants access even after
     * expiry, a not-verified record never grants access, and any other status grants access only
     * until expiration.
     */
    private var VERIFICATION_STATUS_PENDING = 0
    private val VERIFICATION_STATUS_VERIFIED = 1
    private val VERIFICATION_STATUS_NOT_VERIFIED = 2

    /**
     * Non-null from the start of a sync until its inner listener reports back; isTaskRunning reads
     * this.
     */
    private var mCurrentTask: SyncSubscriptionTask? = null

    fun isTaskRunning() = mCurrentTask != null

    fun setOnTaskCompletedListener(onApiTaskCompletedListener: SubscriptionsRepository.OnApiTaskCompletedListener?) {
        mOnTaskCompletedListener = onApiTaskCompletedListener
    }

    fun syncSubscription(purchase: Purchase) {
        // Only the newest sync is kept: the earlier task is asked to cancel before a new one takes
        // its place in mCurrentTask.
        mCurrentTask?.cancel(true)
        // Declared before the listener so the listener's closure can read the task's result once
        // the task completes.
        var subscriptionTask: SyncSubscriptionTask? = null
        val taskCompletedListener = object : OnApiTaskCompletedListener {
            override fun onTaskSuccess(taskCode: Int) {
                mCurrentTask = null
                // A null result is stored as an empty string, which clears the saved subscription.
                storeReceivedSubscription(subscriptionTask?.result)
                mOnTaskCompletedListener?.onTaskSuccess(taskCode)
            }

            override fun onTaskFailed(taskCode: Int, errorMessage: String) {
                mCurrentTask = null
                mOnTaskCompletedListener?.onTaskFailed(taskCode, errorMessage)
            }
        }
        subscriptionTask = SyncSubscriptionTask(mApp, purchase, taskCompletedListener)
        subscriptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        mCurrentTask = subscriptionTask
    }

    /**
     * Null writes an empty string, which getStoredSubscription treats as absent. apply() updates
     * the in-memory preferences at once and writes to disk asynchronously.
     */
    fun storeReceivedSubscription(subscription: Subscription?) {
        val prefs = mApp.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        if (subscription == null) {
            editor.putString(PARAM_SUBSCRIPTION, "")
        } else {
            val subscriptionString = Gson().toJson(subscription)
            editor.putString(PARAM_SUBSCRIPTION, subscriptionString)
        }
        editor.apply()
    }

    /**
     * Example: expired with status 0 is returned as pending; expired with status 1 gives null;
     * unexpired with status 2 fails the first test and, not being pending, also gives null.
     */
    fun getActiveSubscription(): Subscription? {

        val subscription = getStoredSubscription() ?: return null

        // Epoch milliseconds, so expiration dates are compared in that unit.
        val currentTime = Date().time
        if (subscription.getExpirationDate() >= currentTime && subscription.getVerificationStatus() != VERIFICATION_STATUS_NOT_VERIFIED) {
            return subscription
        }

        // If we are here, its either expiration time is not valid or verification status is not valid, or both
        MyLog.d("Synced subscription is present in Realm but expiration date < current date or status is not verified. " +
                "Expiration: ${subscription.getExpirationDate()}, time now: $currentTime, " +
                "status: ${subscription.getVerificationStatus()}, cancellation date: ${subscription.getCancellationDate()}")

        if (subscription.getVerificationStatus() != VERIFICATION_STATUS_PENDING) {
            MyLog.d("Synced subscription verification status is NOT PENDING, access NOT granted")
            return null
        }

        MyLog.d("Synced subscription verification status is PENDING, access granted")
        return subscription
    }

    private fun getStoredSubscription(): Subscription? {
        val prefs = mApp.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        // A missing key defaults to an empty string, so a fresh install reads as no subscription.
        val subscriptionString = prefs.getString(PARAM_SUBSCRIPTION, "")
        if (subscriptionString.isBlank()) {
            return null
        }
        return Gson().fromJson<Subscription>(subscriptionString, Subscription::class.java)
    }

    /**
     * taskCode is passed through unchanged from the task that completed.
     */
    interface OnApiTaskCompletedListener {
        fun onTaskSuccess(taskCode: Int)
        fun onTaskFailed(taskCode: Int, errorMessage: String)
    }

}
