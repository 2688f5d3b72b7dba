/*
 * Robolectric tests that drive PadsActivity through the store tab, the onboarding popup, the
 * settings tab, the remove-ads item and the startup dialogs, then check views, preferences,
 * repositories and recorded intents. Purchases come from the static list in BillingClient.
 * Subscription syncs go to a local HTTP server whose address is written into the static
 * SUBSCRIPTIONS_API_URL. Every helper funnels through idle(), because the billing client and the
 * fragments post their work to the main looper. Within one test, preferences persist across
 * launches, so a later launch sees what an earlier one stored.
 */
package com.calrozo.ui.menuFragments.storeFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.batch.android.Batch;
import com.calrozo.GenreApplication;
import com.calrozo.activity.PadsActivity;
import com.calrozo.stubs.SubscriptionServer;
import com.calrozo.subscriptions.subscriptions.SubscriptionsApiConstants;
import com.calrozo.ui.BuildConfig;
import com.calrozo.ui.R;
import com.calrozo.ui.menuFragments.ContactUsFragment;
import com.calrozo.util.PreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.EnumSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreAndSettingsTest {
    /**
     * Repositories are read through this one application object, so state set up during one launch
     * is still visible after a later launch in the same test.
     */
    private final GenreApplication mApp = (GenreApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The purchase list is static in BillingClient. Clearing it keeps a purchase set by one
        // test from being reported as owned in a later test.
        BillingClient.setPurchasesForTest(Collections.emptyList());
    }

    @Test
    public void storeShowsStandInPricesUnpaidPurchaseBuysNothingRestoreAndManage() throws Exception {
        PadsActivity activity = launch();
        View store = tab(activity, R.id.bottom_navigation_action_go_pro);
        // A loaded view with a hidden error view means the product query answered OK before the
        // tab was inspected.
        assertEquals(View.VISIBLE, store.findViewById(R.id.storeLoadedView).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.storeErrorView).getVisibility());
        // The week price sits inside a longer free-condition sentence, so only containment is
        // checked. The month and year prices are the whole text of their price views.
        assertTrue(text(store, R.id.storePurchaseWeek, R.id.storeCardFreeCondition).contains("1.99"));
        assertEquals("5.99", text(store, R.id.storePurchaseMonth, R.id.storeCardPrice));
        assertEquals("29.99", text(store, R.id.storePurchaseYear, R.id.storeCardPrice));

        store.findViewById(R.id.storePurchaseMonth).performClick();
        // The cancelled result of the purchase flow is posted to the main looper, so it has to be
        // drained before checking that nothing was bought.
        idle();
        assertNull(mApp.getPurchasesRepository().getOwnedSubscriptionPurchase());
        assertNull(mApp.getSubscriptionsRepository().getActiveSubscription());
        assertEquals(View.INVISIBLE, store.findViewById(R.id.storePurchaseMonth).findViewById(R.id.storeCardChecked).getVisibility());

        // Restore re-queries the store; the sync the owned item starts is refused by the server stand-in
        HttpServer server = SubscriptionServer.start(0);
        try {
            // Because start(0) binds any free port, the real port is read back from the server and
            // built into the URL the app sends its sync to.
            SubscriptionsApiConstants.SUBSCRIPTIONS_API_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/subscriptions";
            // The owned month purchase is only reported after this call, so Restore finds it while
            // the first click above found nothing.
            BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\""
                    + activity.getString(R.string.pref_sku_id_month) + "\",\"purchaseTime\":1,\"purchaseToken\":\"t2\"}", "")));
            store.findViewById(R.id.storeRestorePurchases).performClick();
            idle();
            assertNotNull(mApp.getPurchasesRepository().getOwnedSubscriptionPurchase());
            // Polls at most 500 times with 10 ms sleeps, about 5 s in all, idling the looper each
            // round so the background sync can deliver its result; the loop ends early once no
            // task is running.
            for (int i = 0; i < 500 && mApp.getSubscriptionsRepository().isTaskRunning(); i++) {
                Thread.sleep(10);
                idle();
            }
        } finally {
            // Stopping in finally frees the port even when an assertion inside the try fails.
            server.stop(0);
        }
        // The purchase is owned, but the server answered that it is not verified, so no
        // subscription becomes active and the month card stays unchecked.
        assertNull(mApp.getSubscriptionsRepository().getActiveSubscription());
        assertEquals(View.INVISIBLE, store.findViewById(R.id.storePurchaseMonth).findViewById(R.id.storeCardChecked).getVisibility());

        store.findViewById(R.id.storeManageSubscriptions).performClick();
        // Robolectric records started activities instead of opening them, so the Manage click is
        // read back as an ACTION_VIEW intent.
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manage.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", manage.getDataString());
    }

    @Test
    public void onboardingPopupOnFirstLaunchOnlyClosesWithBackOrClose() {
        PadsActivity first = launch();
        // With empty preferences, the first launch puts OnboardingStoreFragment into the popup
        // container.
        assertTrue(popup(first) instanceof OnboardingStoreFragment);
        first.onBackPressed();
        idle();
        assertNull(popup(first));
        // Back only removes the popup; the activity must not finish.
        assertFalse(first.isFinishing());
        // A second launch in the same test shows no popup, because the first launch left its mark
        // in preferences.
        assertNull(popup(launch()));

        // commit() writes synchronously, so the next launch already sees cleared preferences and
        // behaves as a first launch.
        PreferenceUtil.getPrefs(mApp).edit().clear().commit();
        PadsActivity fresh = launch();
        Toolbar toolbar = popup(fresh).getView().findViewById(R.id.storeOnboardingToolbar);
        // The close control is the toolbar's navigation button, which is an ImageButton child.
        // Clicking every ImageButton child reaches it without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
        assertNull(popup(fresh));
    }

    @Test
    public void onboardingPopupErrorViewRetriesOnTap() throws Exception {
        HttpServer server = SubscriptionServer.start(0);
        // Starting and then stopping a server leaves a loopback port with nothing listening on it,
        // so the sync request cannot connect.
        server.stop(0); // the subscriptions server is down: the sync of the owned subscription fails
        SubscriptionsApiConstants.SUBSCRIPTIONS_API_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/subscriptions";
        // The week purchase is set before the launch, so the app starts a sync for it at startup.
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase("{\"orderId\":\"GPA.4\",\"productId\":\""
                + mApp.getString(R.string.pref_sku_id_week) + "\",\"purchaseTime\":1,\"purchaseToken\":\"t4\"}", "")));
        PadsActivity activity = launch();
        awaitSync();
        View popup = popup(activity).getView();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.storeOnboardingErrorView).getVisibility());
        popup.findViewById(R.id.storeOnboardingErrorView).performClick();
        // This is checked before any idle(). The tap itself switches the popup to loading, which
        // shows that the retry started.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.storeOnboardingLoadingContainer).getVisibility()); // tried again
        // Lets the retried sync finish before tearDown clears the purchases.
        awaitSync();
    }

    @Test
    public void settingsSwitchesUnpaidRemoveAdsAndContactUs() throws Exception {
        PadsActivity activity = launch();
        View settings = tab(activity, R.id.bottom_navigation_action_more);
        // Batch.Push has no getter for its notification types, so the private static field is read
        // by reflection. types.get(null) works because the field is static.
        Field types = Batch.Push.class.getDeclaredField("sNotificationsType");
        types.setAccessible(true);
        // The first tap turns notifications off: the preference becomes false and an empty set is
        // passed to Batch. The second tap restores the preference and the full set of types.
        settings.findViewById(R.id.tvNotifyNew).performClick();
        assertFalse(PreferenceUtil.isNotifyEnabled(activity));
        assertEquals(EnumSet.noneOf(com.batch.android.PushNotificationType.class), types.get(null));
        settings.findViewById(R.id.tvNotifyNew).performClick();
        assertTrue(PreferenceUtil.isNotifyEnabled(activity));
        assertEquals(EnumSet.allOf(com.batch.android.PushNotificationType.class), types.get(null));
        settings.findViewById(R.id.tvLightShowEnabled).performClick();
        assertFalse(PreferenceUtil.isLightShowEnabled(activity));
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertNotNull(version);
        // The version name must stand between a space and an opening parenthesis. For example,
        // version "1.2" must appear as " 1.2 (".
        assertTrue(text(settings, R.id.tvVersionInfo).contains(" " + version + " ("));
        long age = System.currentTimeMillis() - BuildConfig.buildTime.getTime();
        // The build time must lie within the last 24 × 3600 × 1000 = 86,400,000 ms. A build older
        // than a day, or one dated in the future, fails this check.
        assertTrue(age >= 0 && age <= 24 * 3600 * 1000L);

        settings.findViewById(R.id.tvRemoveAds).performClick();
        idle();
        Intent buy = new Intent("buy");   // a purchase flow the user cancels answers without data
        // The test starts the request itself with the remove-ads request code, so that
        // receiveResult can match the request and hand RESULT_CANCELED to the activity's
        // onActivityResult.
        activity.startActivityForResult(buy, activity.getResources().getInteger(R.integer.const_buy_remove_ads_request_code));
        shadowOf(activity).receiveResult(buy, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.settings_remove_ads), text(settings, R.id.tvRemoveAds));
        // After a cancelled purchase, the label keeps its buy text and the banner container on the
        // play tab stays visible.
        assertEquals(View.VISIBLE, tab(activity, R.id.bottom_navigation_action_play).findViewById(R.id.adParent).getVisibility());

        // The settings view is looked up again because the container showed the play tab in
        // between.
        settings = tab(activity, R.id.bottom_navigation_action_more);
        settings.findViewById(R.id.tvContactUs).performClick();
        idle();
        Fragment contact = activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container);
        assertTrue(contact instanceof ContactUsFragment);
        contact.getView().findViewById(R.id.contact_us_check_button).performClick();
        contact.getView().findViewById(R.id.contact_us_preview_button).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, so the
        // send intent is unwrapped from it.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.pref_contact_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail body must mention the device model; the recipient list must be exactly the one
        // address from resources.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL));
    }

    @Test
    public void removeAdsOwnedHidesBanner() throws Exception {
        // The remove-ads item is owned before the launch, so startup already hides the banner and
        // shows the disabled-ads label without any click.
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase("{\"orderId\":\"GPA.3\",\"productId\":\""
                + mApp.getString(R.string.pref_item_remove_ads) + "\",\"purchaseTime\":1,\"purchaseToken\":\"t3\"}", "")));
        PadsActivity activity = launch();
        assertEquals(View.GONE, tab(activity, R.id.bottom_navigation_action_play).findViewById(R.id.adParent).getVisibility());
        assertEquals(activity.getString(R.string.settings_title_adsAreDisabled),
                text(tab(activity, R.id.bottom_navigation_action_more), R.id.tvRemoveAds));
    }

    @Test
    public void rateUsAfterIntervalDontAskStopsItRhythmsAlertOnItsLaunch() {
        launch();
        // A fresh install shows no dialog on its first launch.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Moves the last rate-us time one hour past the pref_rateus_time interval, at 3,600,000 ms
        // per hour. If the resource were 48, it would move 49 hours back.
        PreferenceUtil.setLastRateUs(mApp, System.currentTimeMillis() - (mApp.getResources().getInteger(R.integer.pref_rateus_time) + 1) * 3_600_000L);
        launch();
        AlertDialog rateUs = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.rateUs_button_rateIt), rateUs.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        rateUs.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(rateUs.isShowing());
        // Declining must close the dialog and store Long.MAX_VALUE as the last rate-us time.
        assertEquals(Long.MAX_VALUE, PreferenceUtil.getLastRateUs(mApp));

        // reset() drops the dialogs recorded so far, so getLatestAlertDialog returns only a dialog
        // shown by the next launch.
        ShadowAlertDialog.reset();
        PadsActivity third = launch();   // pref_rhythms_link_launches = 3
        AlertDialog rhythms = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.rhythmsLink_button_open), rhythms.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        rhythms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the URL from the pref_rhythms_link_url string.
        assertEquals(mApp.getString(R.string.pref_rhythms_link_url), shadowOf(third).getNextStartedActivity().getDataString());

        ShadowAlertDialog.reset();
        launch();
        // On the fourth launch, neither the rate-us dialog nor the rhythms dialog may appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * setup() takes a new activity through create, start and resume; idle() then delivers the
     * posted billing callbacks. Earlier activities are not destroyed.
     */
    private static PadsActivity launch() {
        PadsActivity activity = Robolectric.buildActivity(PadsActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Selects the bottom-navigation item and idles so the fragment switch is done. It returns the
     * view of whichever fragment now fills the main container.
     */
    private static View tab(PadsActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.main_activity_bottom_navigation_view)).setSelectedItemId(item);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container).getView();
    }

    /**
     * Returns null when the onboarding container holds no fragment.
     */
    private static Fragment popup(PadsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.onboarding_subscriptions_container);
    }

    /**
     * Each id is looked up inside the result of the one before. For example, (store,
     * storePurchaseMonth, storeCardPrice) finds the price inside the month card. An id that is not
     * found ends in a NullPointerException, and a final view that is not a TextView ends in a
     * ClassCastException.
     */
    private static String text(View root, int... ids) {
        for (int id : ids) root = root.findViewById(id);
        return ((TextView) root).getText().toString();
    }

    /**
     * Gives up after about 5 s without failing, and leaves any still-running task behind.
     */
    private void awaitSync() throws InterruptedException {
        for (int i = 0; i < 500 && mApp.getSubscriptionsRepository().isTaskRunning(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now; tasks delayed past the current clock stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
