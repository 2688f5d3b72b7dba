/*
 * Sends the current subscription purchase to the subscriptions API on a background thread and
 * turns the answer into a Subscription. doInBackground builds the form parameters, posts them
 * through ServerRequest, and stores either the parsed result or an error message. onPostExecute
 * then reports the outcome on the UI thread to the repository's listener, under
 * TASK_CODE_SYNC_SUBSCRIPTIONS.
 */
package com.calrozo.subscriptions.subscriptions;

import android.app.Application;
import android.os.AsyncTask;

import com.calrozo.myutillibrary.System.NetworkUtils;
import com.calrozo.subscriptions.purchases.Purchase;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static com.calrozo.subscriptions.subscriptions.SubscriptionsApiConstants.*;

/** Posts the owned subscription purchase to the subscriptions server and reads back its Subscription. */
public class SyncSubscriptionTask extends AsyncTask<Void, Void, Boolean> {
    private final Purchase mPurchase;
    private final SubscriptionsRepository.OnApiTaskCompletedListener mListener;
    /**
     * Set only when doInBackground succeeds and null after any failure, so getResult should be
     * read after onTaskSuccess.
     */
    private Subscription mResult;
    private String mErrorMessage;

    public SyncSubscriptionTask(Application app, Purchase purchase, SubscriptionsRepository.OnApiTaskCompletedListener listener) {
        mPurchase = purchase;
        mListener = listener;
    }

    public Subscription getResult() {
        return mResult;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // The same random id goes into the request and into the hash below, so each call
            // carries a different hash value.
            String requestId = UUID.randomUUID().toString();
            Map<String, String> params = new HashMap<>();
            params.put("action", ACTION_SYNC_SUBSCRIPTION);
            params.put(PARAM_SCRIPT_VERSION, SCRIPT_VERSION_VALUE);
            params.put(PARAM_PLATFORM, PARAM_PLATFORM_ANDROID);
            params.put(PARAM_DEVICE_DATE, String.valueOf(System.currentTimeMillis()));
            params.put(PARAM_CLIENT_REQUEST_ID, requestId);
            params.put(PARAM_HASH, NetworkUtils.getMd5EncryptedString(requestId + SECRET_SERVER_TOKEN));
            params.put(OBJECT_SUBSCRIPTION, mPurchase.toJSONObject().toString());

            // Any network or JSON parsing failure here ends in the catch block as a failed task.
            JSONObject answer = new JSONObject(new ServerRequest().post(SUBSCRIPTIONS_API_URL, params));
            JSONObject error = answer.optJSONObject(OBJECT_ERROR);
            // A missing error object, or one whose code equals RESPONSE_CODE_OK, lets the task go
            // on to read the data.
            if (error != null && error.optInt(PARAM_ERROR_CODE) != RESPONSE_CODE_OK) {
                mErrorMessage = error.optString(PARAM_ERROR_MESSAGE);
                return false;
            }
            // getJSONObject throws if data or its subscription object is absent, which the catch
            // block turns into a failure.
            mResult = new Subscription(answer.getJSONObject(OBJECT_DATA).getJSONObject(OBJECT_SUBSCRIPTION));
            return true;
        } catch (Exception | Error e) {
            mErrorMessage = String.valueOf(e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            mListener.onTaskSuccess(TASK_CODE_SYNC_SUBSCRIPTIONS);
        } else {
            mListener.onTaskFailed(TASK_CODE_SYNC_SUBSCRIPTIONS, mErrorMessage);
        }
    }
}
