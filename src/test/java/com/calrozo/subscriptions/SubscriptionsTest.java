/*
 * Runs the purchase and subscription repositories against a local subscription server. Before each
 * test the static API URL is pointed at it and a listener records each API task's outcome as a
 * string; afterwards the server stops and BillingClient's test purchases are emptied. Async syncs
 * are awaited by idling the main looper until the repository reports no running task.
 */
package com.calrozo.subscriptions;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.calrozo.GenreApplication;
import com.calrozo.stubs.SubscriptionServer;
import com.calrozo.subscriptions.purchases.BillingConstants;
import com.calrozo.subscriptions.purchases.Purchase;
import com.calrozo.subscriptions.purchases.PurchasesRepository;
import com.calrozo.subscriptions.subscriptions.Subscription;
import com.calrozo.subscriptions.subscriptions.SubscriptionsApiConstants;
import com.calrozo.subscriptions.subscriptions.SubscriptionsRepository;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {
    private HttpServer mServer;
    private String mServerUrl;
    private GenreApplication mApp;
    private String mOutcome;
    /**
     * Keeps only the last outcome, e.g. "success" or "failed 404".
     */
    private final SubscriptionsRepository.OnApiTaskCompletedListener mRecorder = new SubscriptionsRepository.OnApiTaskCompletedListener() {
        @Override public void onTaskSuccess(int taskCode) { mOutcome = "success"; }
        @Override public void onTaskFailed(int taskCode, String errorMessage) { mOutcome = "failed " + errorMessage; }
    };

    @Before
    public void setUp() throws Exception {
        mServer = SubscriptionServer.start(0);
        // Built from the port the server bound, so no fixed port is assumed.
        mServerUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        // Static, so it is set anew for each test, and a test may change it again.
        SubscriptionsApiConstants.SUBSCRIPTIONS_API_URL = mServerUrl + "/subscriptions";
        mApp = (GenreApplication) RuntimeEnvironment.getApplication();
        mApp.getSubscriptionsRepository().setOnTaskCompletedListener(mRecorder);
        // Runs startup work posted to the main looper so the purchases repository is loaded before
        // tests check it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
        // The purchases are static, so they are emptied to keep one test's purchase out of the
        // next.
        BillingClient.setPurchasesForTest(Collections.emptyList());
    }

    @Test
    public void unpaidStoreOwnsNothingAndPurchaseFlowBuysNothing() {
        PurchasesRepository purchases = mApp.getPurchasesRepository();
        assertTrue(purchases.isLoaded());
        purchases.purchaseSubscription(Robolectric.buildActivity(Activity.class).get(), BillingConstants.SKU_ID_WEEK);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(purchases.isNoAdsOwned());
        assertNull(purchases.getOwnedSubscriptionPurchase());
    }

    @Test
    public void refusedSubscriptionGivesNoAccess() throws Exception {
        // A monthly purchase made now is restored and synced; the task succeeds yet no
        // subscription becomes active, so a refusal is not a task failure.
        BillingClient.setPurchasesForTest(Collections.singletonList(new com.android.billingclient.api.Purchase(
                "{\"orderId\":\"GPA.1\",\"productId\":\"" + BillingConstants.SKU_ID_MONTH
                        + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseToken\":\"token1\"}", "")));
        mApp.getPurchasesRepository().restorePurchases();
        waitForSync();
        assertEquals("success", mOutcome);
        assertNull(mApp.getSubscriptionsRepository().getActiveSubscription());
    }

    @Test
    public void serverErrorReachesListenerAsFailure() throws Exception {
        // A path the server does not handle; its HTTP status arrives as the failure message.
        SubscriptionsApiConstants.SUBSCRIPTIONS_API_URL = mServerUrl + "/missing";
        mApp.getSubscriptionsRepository().syncSubscription(new Purchase());
        waitForSync();
        assertEquals("failed 404", mOutcome);
    }

    @Test
    public void storedSubscriptionRules() {
        // One day ahead or behind: status 1 grants access only while unexpired, 0 even when
        // expired, 2 not even when unexpired.
        long now = System.currentTimeMillis(), day = 86400000L;
        assertNotNull(activeAfterStoring(now + day, 1));
        assertNull("expired", activeAfterStoring(now - day, 1));
        assertNotNull("pending keeps access", activeAfterStoring(now - day, 0));
        assertNull("not verified", activeAfterStoring(now + day, 2));
    }

    private Subscription activeAfterStoring(long expirationDate, int verificationStatus) {
        Subscription subscription = new Subscription();
        subscription.setExpirationDate(expirationDate);
        subscription.setVerificationStatus(verificationStatus);
        mApp.getSubscriptionsRepository().storeReceivedSubscription(subscription);
        return mApp.getSubscriptionsRepository().getActiveSubscription();
    }

    /**
     * Asserts a task started, then polls up to 500 times 10 ms, about 5 s, idling the main looper
     * so the callback runs; a timeout does not fail here but in the caller's assertions.
     */
    private void waitForSync() throws InterruptedException {
        assertTrue(mApp.getSubscriptionsRepository().isTaskRunning());
        for (int i = 0; i < 500 && mApp.getSubscriptionsRepository().isTaskRunning(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
