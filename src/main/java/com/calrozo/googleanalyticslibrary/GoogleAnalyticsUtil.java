/*
 * Records app analytics by sending each event as a Google Analytics hit and, when a Firebase
 * tracker has been registered, mirroring it to that tracker. Most public track methods follow one
 * path. initAppTracker builds the shared static Tracker from GOOGLE_ANALYTICS_ID on first use. The
 * method then sends one hit built with HitBuilders, googleAnalyticsDispatchLocalHits asks for
 * queued hits to go out at once, and a private helper forwards a matching event to the
 * FirebaseTrackerInterface if one is set. The only shared state is two static fields, appTracker
 * and firebaseTracker, and onDestroy drops both. GOOGLE_ANALYTICS_ID must be assigned before the
 * first track call, and setFirebaseTracker must run before any event meant to reach Firebase;
 * events sent while no Firebase tracker is set reach only Google Analytics.
 */
package com.calrozo.googleanalyticslibrary;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * All members are static, so every caller in the process shares one tracker and one Firebase sink;
 * there is no instance state to construct or pass around.
 */
public class GoogleAnalyticsUtil
{
    /**
     * Shared Google Analytics tracker. It is null until initAppTracker builds it and again after
     * onDestroy, and it is reused by every track method in between, so the settings applied at
     * creation hold for all hits it sends.
     */
    private static Tracker appTracker;
    /**
     * Optional Firebase sink. Each private Firebase helper and each public Firebase method checks
     * it for null and does nothing when it is unset, so Google Analytics hits still go out without
     * it.
     */
    private static FirebaseTrackerInterface firebaseTracker;

    /**
     * Registers or replaces the Firebase sink. Passing null turns Firebase forwarding off without
     * calling onDestroy on the tracker that was set before; only the static onDestroy makes that
     * call.
     */
    public static void setFirebaseTracker(final FirebaseTrackerInterface tracker){
        firebaseTracker = tracker;
    }

    /**
     * Property ID used to create the tracker. It is read only while appTracker is null, so
     * changing it after the first tracked event has no effect until onDestroy clears the tracker.
     * If it is still null, initAppTracker shows a toast instead of building a tracker.
     */
    public static String GOOGLE_ANALYTICS_ID = null;

    /**
     * Creates appTracker once from GOOGLE_ANALYTICS_ID through the GoogleAnalytics singleton for
     * the given context. Every public track method calls it first because the tracker is created
     * lazily and can be cleared at any time by onDestroy.
     */
    private static void initAppTracker(final Context context)
    {
        // When the ID is missing, a long toast is shown on each call and the method returns with
        // appTracker unchanged. The track methods use appTracker right after this call, so the ID
        // has to be set before the first one runs.
        if(GOOGLE_ANALYTICS_ID == null){
            Toast.makeText(context, "Developer error: GOOGLE_ANALYTICS_ID not set", Toast.LENGTH_LONG).show();
            return;
        }

        // Only the first call after start-up, or the first after onDestroy, builds a tracker;
        // later calls leave the existing one untouched.
        if(appTracker == null){
            appTracker = GoogleAnalytics.getInstance(context).newTracker(GOOGLE_ANALYTICS_ID);
            // Advertising ID collection is switched on once, at creation, and applies to every hit
            // this tracker sends afterwards.
            appTracker.enableAdvertisingIdCollection(true);
        }
    }

    /**
     * Forwards a plain three-string event to Firebase. Several callers pass null for the label,
     * and one Rate Us group passes null for the action, so the sink receives those nulls as they
     * are.
     */
    private static void trackFirebaseEvent(final String category, final String action, final String label){
        if(firebaseTracker != null){
            firebaseTracker.trackEvent(category, action, label);
        }
    }

    /**
     * Valued variant. Callers turn the number into a string with "" + number before calling, so a
     * price of 150 arrives as "150"; the label comes last, after the value.
     */
    private static void trackFirebaseValuedEvent(final String category, final String action, final String value, final String label){
        if(firebaseTracker != null){
            firebaseTracker.trackValuedEvent(category, action, value, label);
        }
    }

    /**
     * A screen view reaches Firebase twice: once as a screen open, and once as an event whose
     * category is "screen", whose action is the screen name and whose label is null.
     */
    private static void trackFirebaseScreen(final String screenName){
        if(firebaseTracker != null){
            firebaseTracker.trackOpenScreen(screenName);
            // This extra event lets screen opens be counted among ordinary Firebase events as
            // well; with pageName "Feed" it is category "screen", action "Feed".
            firebaseTracker.trackEvent("screen", screenName, null);
        }
    }

    /**
     * Public so app code can set Firebase user properties directly; setDimensionCurrentCoins also
     * routes through it. Without a Firebase tracker the call is dropped.
     */
    public static void firebaseSetUserProperty(final String key, final String value){
        if(firebaseTracker != null){
            firebaseTracker.setUserProperty(key, value);
        }
    }

    /**
     * Used by setDimensionUserId and so indirectly by trackUserLoggedIn; it does nothing while no
     * Firebase tracker is set.
     */
    public static void firebaseSetUserId(final String userId){
        if(firebaseTracker != null){
            firebaseTracker.setUserId(userId);
        }
    }

    /**
     * Google Analytics gets category Video, action Play and a label that joins id and name with
     * one space, so id 42 and name Intro give "42 Intro". Firebase gets the same category and
     * action but a null label, so the video identity goes only to Google Analytics.
     */
    public static void trackOpenVideo(final Context context, final String videoId, final String videoName)
    {
        // Must come before the send, since appTracker may not exist yet or may have been cleared
        // by onDestroy.
        initAppTracker(context);

        appTracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory("Video")
                        .setAction("Play")
                        .setLabel(videoId + " " + videoName)
                        .build());
        // Asks Google Analytics to send queued hits now rather than on its own schedule; any
        // exception from that request is swallowed inside the helper.
        googleAnalyticsDispatchLocalHits(context);
        trackFirebaseEvent("Video", "Play", null);
    }

    /**
     * The campaign string is the label on both backends, under category Ads and action Clicked.
     */
    public static void trackOpenAd(final Context context, final String ad_campaign)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Ads")
                .setAction("Clicked")
                .setLabel(ad_campaign)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Ads", "Clicked", ad_campaign);
    }

    /**
     * Category Communities, action Click and the community name as label, sent identically to both
     * backends.
     */
    public static void trackOpenCommunity(final Context context, final String community_name){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Communities")
                .setAction("Click")
                .setLabel(community_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Communities", "Click", community_name);
    }

    /**
     * Category Preset, action "Promo button clicked", label the preset name, on both backends.
     */
    public static void trackPromoButtonClick(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Promo button clicked")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Promo button clicked", preset_name);
    }

    /**
     * Category Preset, action "Listen to Audio preview", label the preset name; Firebase receives
     * the same three strings.
     */
    public static void trackListenToAudioPreviewPreset(final Context context, final String preset_name){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Listen to Audio preview")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Listen to Audio preview", preset_name);
    }

    /**
     * Success case of a deep-link preview; it pairs with trackPreviewPresetDeepLinkFailed, which
     * uses the same category and label but a different action.
     */
    public static void trackPreviewPresetDeepLink(final Context context, final String preset_name){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Preview via deep link")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Preview via deep link", preset_name);
    }

    /**
     * Failure case of a deep-link preview; only the action text separates it from the success
     * event in reports.
     */
    public static void trackPreviewPresetDeepLinkFailed(final Context context, final String preset_name){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Failed to preview via deep link")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Failed to preview via deep link", preset_name);
    }

    /**
     * Google Analytics puts the channel into the action while Firebase keeps a fixed action and
     * joins name and channel in the label. With preset "Hip" and via "email", Google Analytics
     * gets action "Shared via email" and label "Hip", and Firebase gets action "Shared" and label
     * "Hip_email".
     */
    public static void trackSharePreset(final Context context, final String preset_name, final String via)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Shared via " + via)
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Shared", preset_name + "_" + via);
    }

    /**
     * Category Preset, action "Open in player", label the preset name, on both backends.
     */
    public static void trackOpenPresetInPlayer(final Context context, final String preset_name)
    {
        initAppTracker(context);

        // The action is held in a local, but the Firebase call below repeats the same literal, so
        // both must change together to keep the two backends aligned.
        String log = "Open in player";
        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction(log)
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Open in player", preset_name);
    }

    /**
     * Category Preset, action "Prepare for player", label the preset name, on both backends.
     */
    public static void trackPreparePresetForPlayer(final Context context, final String preset_name)
    {
        initAppTracker(context);

        // As in trackOpenPresetInPlayer, the Firebase call repeats this literal instead of using
        // the local, so keep the two in step.
        String log = "Prepare for player";
        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction(log)
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Prepare for player", preset_name);
    }

    /**
     * Fixed screen-name strings. trackOpenPage accepts any string, so when a caller passes one of
     * these its text becomes both the Google Analytics screen name and the Firebase screen name.
     * Changing a value splits that screen's reports between the old and new names.
     */
    public static final String kLDPPadsEditorScreenName = "Pads Editor";
    public static final String kLDPPadsScreenName = "Main";
    public static final String kLDPPresetsScreenName = "Presets";
    public static final String kLDPRecordsScreenName = "Records";
    public static final String kLDPContactUsScreenName = "Contact Us";
    public static final String kLDPSettingsScreenName = "Settings";
    public static final String kLDPSideMenuScreenName = "Side Menu";
    public static final String kLDPRecordScreenName = "Record";
    public static final String kLDPGetCoinsScreenName = "Get coins";

    /**
     * Screen names for the custom preset creation, editing, saving, upload and download screens;
     * like the group above they are only string values passed to trackOpenPage.
     */
    public static final String kLDPCustomPresetCreationScreenName = "Custom Preset Creation";
    public static final String kLDPSampleEditorScreenName = "Sample Editor";
    public static final String kLDPCustomPresetSavingScreenName = "Custom Preset Saving";
    public static final String kLDPUploadingCustomPresetScreenName = "Uploading Custom Preset";
    public static final String kLDPDownloadingCustomPresetScreenName = "Downloading Custom Preset";

    /**
     * Screen names for feed, community, video, preview and account screens. Several of them differ
     * only slightly in text, for example "Account Sign In" and "Account Email Sign In", so pick
     * the exact constant instead of retyping the string.
     */
    public static final String kLDPFeedScreenName = "Feed";
    public static final String kLDPCommunityScreenName = "Community";
    public static final String kLDPVideofeedScreenName = "Videofeed";
    public static final String kLDPPresetPreviewScreenName = "Preset preview";
    public static final String kLDPFreshAppsScreenName = "Fresh Apps";
    public static final String kLDPAccountScreenName = "Account";
    public static final String kLDPAccountInfoScreenName = "Account Info";
    public static final String kLDPAccountSignInScreenName = "Account Sign In";
    public static final String kLDPAccountSignUpScreenName = "Account Sign Up";
    public static final String kLDPAccountEditScreenName = "Account Edit";
    public static final String kLDPAccountSignInEmailScreenName = "Account Email Sign In";
    public static final String kLDPAccountRestorePasswordScreenName = "Account Restore Password";
    public static final String kLDPFeedCreatePostScreenName = "Create Feed Post";

    /**
     * Screen names for the two screens shown after coins are earned.
     */
    public static final String kLDPEarnedCoinsCongratulationsScreenName = "Earn Coins Congratulations";
    public static final String kLDPEarnedCoinsAccountUpdatedScreenName = "Earn Coins Account Updated";

    /**
     * Sends a screen view rather than an event, so it is the one tracking method built on
     * ScreenViewBuilder, and it also reports the screen to Firebase through trackFirebaseScreen.
     */
    public static void trackOpenPage(final Context context, final String pageName)
    {
        initAppTracker(context);

        // ScreenViewBuilder carries no name of its own, so the name is placed on the tracker,
        // which adds it to the hit sent next.
        appTracker.setScreenName(pageName);

        appTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // A value set on a Tracker is kept for its later hits, so the name is cleared right after
        // sending; without this step, the events that follow would carry this screen name too.
        appTracker.setScreenName(null);
        googleAnalyticsDispatchLocalHits(context);

        // Firebase gets both a screen open and a "screen" category event for the same name.
        trackFirebaseScreen(pageName);
    }

    /**
     * Category Preset, action "Downloaded successfully", label the preset name; one of four
     * download outcomes together with started, failed and cancelled.
     */
    public static void trackSuccessDownloadPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Downloaded successfully")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Downloaded successfully", preset_name);
    }

    /**
     * Google Analytics and Firebase both get a label made of name, colon, space and reason, for
     * example "Hip: timeout". A null reason is concatenated as the text "null".
     */
    public static void trackFailedDownloadPreset(final Context context, final String preset_name, final String reason)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Download failed")
                .setLabel(preset_name + ": " + reason)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Download failed", preset_name + ": " + reason);
    }

    /**
     * Download start event; pairs with the success, failure and cancel events that share category
     * Preset.
     */
    public static void trackStartDownloadPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Download started")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Download started", preset_name);
    }

    /**
     * Category Preset, action "Download cancelled by user", label the preset name, on both
     * backends.
     */
    public static void trackCancelledDownloadPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Download cancelled by user")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Download cancelled by user", preset_name);
    }

    /**
     * Category "In App Purchases", action "Request failed", with the error text as label on both
     * backends.
     */
    public static void trackInAppProductsRequestFailedWithError(final Context context, final String error)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("In App Purchases")
                .setAction("Request failed")
                .setLabel(error)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("In App Purchases", "Request failed", error);
    }

    /**
     * Google Analytics receives the price as the numeric event value, while Firebase receives it
     * as a string through the valued helper. A price of 199 becomes value 199 for Google Analytics
     * and "199" for Firebase, with the product id as label on both.
     */
    public static void trackSuccessTransactionWithProduct(final Context context, final String product_id, final long price)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Transaction")
                .setAction("Success")
                .setLabel(product_id)
                .setValue(price)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseValuedEvent("Transaction", "Success", "" + price, product_id);
    }

    /**
     * Category Transaction, action Failed, with the error text as label; unlike the success event
     * it carries no value.
     */
    public static void trackFailedTransactionError(final Context context, final String error)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Transaction")
                .setAction("Failed")
                .setLabel(error)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Transaction", "Failed", error);
    }

    /**
     * The price goes as the numeric value to Google Analytics and as its decimal string to
     * Firebase, with the preset name as label on both.
     */
    public static void trackStartPurchasePreset(final Context context, final String preset_name, final long price)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Purchase started")
                .setLabel(preset_name)
                .setValue(price)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseValuedEvent("Preset", "Purchase started", "" + price, preset_name);
    }

    /**
     * The value here is the required cost, not the user's balance; a cost of 300 becomes value 300
     * for Google Analytics and "300" for Firebase.
     */
    public static void trackNotEnoughCoinsToPurchasePreset(final Context context, final String preset_name, long cost)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Cannot purchase: not enough coins")
                .setLabel(preset_name)
                .setValue(cost)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseValuedEvent("Preset", "Cannot purchase: not enough coins", "" + cost, preset_name);
    }

    /**
     * Completed purchase. The price is numeric for Google Analytics and a string for Firebase, and
     * the action is "Purchased".
     */
    public static void trackPurchasePreset(final Context context, final String preset_name, final long price)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Purchased")
                .setLabel(preset_name)
                .setValue(price)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseValuedEvent("Preset", "Purchased", "" + price, preset_name);
    }

    /**
     * The label joins preset and error with ": ", for example "Hip: declined", and both backends
     * receive that same joined string.
     */
    public static void trackPurchasePresetFailed(final Context context, final String preset_name, final String error)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Purchase failed")
                .setLabel(preset_name + ": " + error)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Purchase failed", preset_name + ": " + error);
    }

    /**
     * Category Preset, action "Cannot be purchased: not logged in", label the preset name, on both
     * backends.
     */
    public static void trackNotLoggedInToPurchasePreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Cannot be purchased: not logged in")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Cannot be purchased: not logged in", preset_name);
    }

    /**
     * The label is preset name plus ": " plus error, identical on both backends.
     */
    public static void trackFailedToOpenPresetSample(final Context context, final String preset_name, final String error)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Failed to load sample")
                .setLabel(preset_name + ": " + error)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Failed to load sample", preset_name + ": " + error);
    }

    /**
     * Google Analytics only; this method does not forward anything to Firebase.
     */
    public static void trackMorePresetInfoShownInPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("More info button clicked")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);
    }

    /**
     * Google Analytics only; the action text starts with "More info - " like the other buttons of
     * this menu.
     */
    public static void trackOpenPresetPageMoreButtonClickedForPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("More info - Open preset button clicked")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);
    }

    /**
     * Google Analytics only, with action "More info - Share preset button clicked".
     */
    public static void trackSharePresetMoreButtonClickedForPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("More info - Share preset button clicked")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);
    }

    /**
     * Google Analytics only. The direct favourite events further down use different actions,
     * "Added to favourite" and "Removed from favourite", and do reach Firebase.
     */
    public static void trackAddToFavouriteMoreButtonClickedForPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("More info - Add to favourite button clicked")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);
    }

    /**
     * Google Analytics only, with action "More info - Remove from favourite button clicked".
     */
    public static void trackRemoveFromFavouriteMoreButtonClickedForPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("More info - Remove from favourite button clicked")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);
    }

    /**
     * Category Record, action Started, label the preset being recorded, on both backends.
     */
    public static void trackRecordStartedWithPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Record")
                .setAction("Started")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Record", "Started", preset_name);
    }

    /**
     * Category Record, action "Save dialog shown", label the preset name, on both backends.
     */
    public static void trackRecordDialogShownWithPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Record")
                .setAction("Save dialog shown")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Record", "Save dialog shown", preset_name);
    }

    /**
     * Category Record, action Cancelled, label the preset name, on both backends.
     */
    public static void trackRecordCancelledWithPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Record")
                .setAction("Cancelled")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Record", "Cancelled", preset_name);
    }

    /**
     * Record shared without a channel. Firebase uses the same action, "Shared", as
     * trackShareRecordVideo, and only the label tells the two apart.
     */
    public static void trackShareRecord(final Context context, final String preset_name){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Record")
                .setAction("Shared")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Record", "Shared", preset_name);
    }

    /**
     * With preset "Hip" and via "email", Google Analytics gets action "Shared video via email" and
     * label "Hip". Firebase gets action "Shared" and label "Hip_email", the same action
     * trackShareRecord uses.
     */
    public static void trackShareRecordVideo(final Context context, final String preset_name, final String via)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Record")
                .setAction("Shared video via " + via)
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Record", "Shared", preset_name + "_" + via);
    }

    /**
     * Category Record, action "Start to play", label the preset name, on both backends.
     */
    public static void trackStartToPlayRecord(final Context context, final String preset_name){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Record")
                .setAction("Start to play")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Record", "Start to play", preset_name);
    }

    /**
     * Counterpart of trackStartToPlayRecord, with action "Stop to play".
     */
    public static void trackStopToPlayRecord(final Context context, final String preset_name){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Record")
                .setAction("Stop to play")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Record", "Stop to play", preset_name);
    }

    /**
     * Google Analytics gets the record name as label and the size in bytes as value, so a
     * 2048-byte record yields value 2048. Firebase gets only category Record and action Saved with
     * a null label, so neither name nor size reaches it.
     */
    public static void trackRecordSavedWithName(final Context context, final String record_name, final long size_bytes)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Record")
                .setAction("Saved")
                .setValue(size_bytes)
                .setLabel(record_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Record", "Saved", null);
    }

    /**
     * The new name is the label on both backends; the old name is not passed in and so is not
     * reported.
     */
    public static void trackRecordRenamedWithName(final Context context, final String new_record_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Record")
                .setAction("Renamed")
                .setLabel(new_record_name)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Record", "Renamed", new_record_name);
    }

    /**
     * Opens the video generation sequence for a record; success, failure and cancel are reported
     * by the three methods that follow.
     */
    public static void trackStartToGenerateVideoForRecord(final Context context, final String record_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Record")
                .setAction("Start to generate video")
                .setLabel(record_name)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Record", "Start to generate video", record_name);
    }

    /**
     * Category Record, action "Failed to generate video", label the record name; no error detail
     * is included.
     */
    public static void trackFailedToGenerateVideoForRecord(final Context context, final String record_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Record")
                .setAction("Failed to generate video")
                .setLabel(record_name)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Record", "Failed to generate video", record_name);
    }

    /**
     * Category Record, action "Video is generated successfully", label the record name, on both
     * backends.
     */
    public static void trackVideoGeneratedSuccessfullyForRecord(final Context context, final String record_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Record")
                .setAction("Video is generated successfully")
                .setLabel(record_name)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Record", "Video is generated successfully", record_name);
    }

    /**
     * Category Record, action "Cancel to generate video", label the record name, on both backends.
     */
    public static void trackCancelToGenerateVideo(final Context context, final String record_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Record")
                .setAction("Cancel to generate video")
                .setLabel(record_name)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Record", "Cancel to generate video", record_name);
    }

    /**
     * Category "Top Menu" groups this and the three following events; the label is the preset open
     * at the time.
     */
    public static void trackStepSequencerEnabledForPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Top Menu")
                .setAction("Step sequencer used")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Top Menu", "Step sequencer used", preset_name);
    }

    /**
     * Category "Top Menu", action "Scene changed", label the preset name, on both backends.
     */
    public static void trackSceneChangedForPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Top Menu")
                .setAction("Scene changed")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Top Menu", "Scene changed", preset_name);
    }

    /**
     * Category "Top Menu", action "Pad Editor opened". The detailed editor events further down use
     * the separate category "Pad Editor".
     */
    public static void trackPadEditorOpenedForPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Top Menu")
                .setAction("Pad Editor opened")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Top Menu", "Pad Editor opened", preset_name);
    }

    /**
     * Category "Top Menu", action "FX clicked", label the preset name, on both backends.
     */
    public static void trackFXClickedInPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Top Menu")
                .setAction("FX clicked")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Top Menu", "FX clicked", preset_name);
    }

    public static void trackEditPadsPitchEnabledInPreset(final Context context, final String preset_name)
    {
    }

    public static void trackDragPadsEnabledInPreset(final Context context, final String preset_name)
    {
    }

    public static void trackEditPadsModeSelectedInPreset(final Context context, final String preset_name)
    {
    }

    /**
     * Google Analytics only. The two-argument builder sets both category and action to "First App
     * Launch", and no label is added.
     */
    public static void trackFirstAppLaunch(final Context context)
    {
        initAppTracker(context);


        appTracker.send(new HitBuilders.EventBuilder("First App Launch", "First App Launch").build());

        googleAnalyticsDispatchLocalHits(context);
    }

    /**
     * The title is both the label and part of the action, so "Top" gives action "Top selected"
     * with label "Top"; each list title therefore becomes its own action in reports. Firebase gets
     * the same three strings.
     */
    public static void trackSelectPresetsList(final Context context, final String presetsListTitle){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Presets list", presetsListTitle + " selected")
                .setLabel(presetsListTitle)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Presets list", presetsListTitle + " selected", presetsListTitle);
    }

    /**
     * Category "Fresh App", action Clicked, with the package name as label on both backends.
     */
    public static void trackFreshAppClicked(final Context context, final String packageName){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Fresh App", "Clicked")
                .setLabel(packageName)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Fresh App", "Clicked", packageName);
    }

    /**
     * Attaches the user id to Google Analytics hits and sets it as the Firebase user id.
     * trackUserLoggedIn calls it, and it can also be called on its own.
     */
    public static void setDimensionUserId(final Context context, final String user_id)
    {
        initAppTracker(context);

        // The value is stored on the tracker under the key "User id", so it is added to hits sent
        // afterwards. No hit is sent here; the dispatch below only flushes hits already queued.
        appTracker.set("User id", user_id);

        googleAnalyticsDispatchLocalHits(context);

        // Firebase receives the id as its user id, not as an event.
        firebaseSetUserId(user_id);
    }

    /**
     * The coin count arrives as a string and is set both as a tracker field and as a Firebase user
     * property, under the same key "Current coins".
     */
    public static void setDimensionCurrentCoins(final Context context, final String coins)
    {
        initAppTracker(context);

        // Like the user id, this value stays on the tracker and rides on later hits until it is
        // set again or onDestroy drops the tracker.
        appTracker.set("Current coins", coins);

        googleAnalyticsDispatchLocalHits(context);

        firebaseSetUserProperty("Current coins", coins);
    }

    /**
     * Category User, action "Failed to log in", with the reason as label on both backends.
     */
    public static void trackUserFailedToLogIn(final Context context, final String reason)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Failed to log in")
                .setLabel(reason)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Failed to log in", reason);
    }

    /**
     * Reports the login and then sets the user id. The order matters: the "Logged in" hit is sent
     * before the tracker holds the new "User id" field, so that id is attached only to hits sent
     * after this call.
     */
    public static void trackUserLoggedIn(final Context context, final String user_id)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Logged in")
                .setLabel(user_id)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Logged in", user_id);
        // Runs initAppTracker and the dispatch a second time, which is harmless because the
        // tracker already exists, and then hands the id to Firebase as its user id.
        setDimensionUserId(context, user_id);
    }

    /**
     * No label is sent. The stored "User id" field is not cleared here, so it stays on the tracker
     * until it is set again or onDestroy drops the tracker.
     */
    public static void trackUserLoggedOut(final Context context)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Logged out")
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Logged out", null);
    }

    /**
     * The error message is the label on both backends, under action "Failed sync prev account".
     */
    public static void trackUserFailedSyncWithPrevAccount(final Context context, final String errorMessage){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Failed sync prev account")
                .setLabel(errorMessage)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Failed sync prev account", errorMessage);
    }

    /**
     * Success case of the previous-account sync; it sends no label.
     */
    public static void trackUserSuccessSyncWithPrevAccount(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Success sync prev account")
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Success sync prev account", null);
    }

    /**
     * Start case of the previous-account sync; together with the two methods above it makes a
     * start, success and failure trio.
     */
    public static void trackUserStartSyncWithPrevAccount(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Start sync prev account")
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Start sync prev account", null);
    }

    /**
     * Category User, action "Start login Facebook", no label; Firebase gets a null label.
     */
    public static void trackUserStartLoginFacebook(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Start login Facebook")
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Start login Facebook", null);
    }

    /**
     * Unlike the other login starts, this one puts the user's email in the label of both backends.
     */
    public static void trackUserStartLoginGoogle(final Context context, final String user_email){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Start login Google")
                .setLabel(user_email)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Start login Google", user_email);
    }

    /**
     * Category User, action "Start login Email", no label.
     */
    public static void trackUserStartLoginEmail(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Start login Email")
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Start login Email", null);
    }

    /**
     * Category User, action "Start register Email", no label.
     */
    public static void trackUserStartRegisterWithEmail(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Start register Email")
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Start register Email", null);
    }

    /**
     * The failure label is the email address that was used, not an error message, on both
     * backends.
     */
    public static void trackUserFailedToRegisterWithEmail(final Context context, final String user_email){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Failed to register Email")
                .setLabel(user_email)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Failed to register Email", user_email);
    }

    /**
     * Category User, action "Failed login Facebook", with the reason as label.
     */
    public static void trackUserFailedLoginFacebook(final Context context, final String reason){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Failed login Facebook")
                .setLabel(reason)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Failed login Facebook", reason);
    }

    /**
     * Category User, action "Failed login Google", with the reason as label.
     */
    public static void trackUserFailedLoginGoogle(final Context context, final String reason){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Failed login Google")
                .setLabel(reason)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Failed login Google", reason);
    }

    /**
     * Category User, action "Failed login Firebase", with the reason as label.
     */
    public static void trackUserFailedLoginFirebase(final Context context, final String reason){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Failed login Firebase")
                .setLabel(reason)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Failed login Firebase", reason);
    }

    /**
     * Success counterpart of the Firebase login failure, sent with no label.
     */
    public static void trackUserSuccessLoginFirebase(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Success login Firebase")
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Success login Firebase", null);
    }

    /**
     * Start of the password change sequence; success and failure follow as separate methods.
     */
    public static void trackUserStartChangePassword(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Start change password")
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Start change password", null);
    }

    /**
     * Category User, action "Success change password", no label.
     */
    public static void trackUserSuccessChangePassword(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Success change password")
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Success change password", null);
    }

    /**
     * The reason text is the label on both backends.
     */
    public static void trackUserFailedChangePassword(final Context context, final String reason){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Failed change password")
                .setLabel(reason)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Failed change password", reason);
    }

    /**
     * Start of the name change sequence; it is followed by the failed or success method below.
     */
    public static void trackUserStartChangeName(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Start change name")
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Start change name", null);
    }

    /**
     * The error message is the label on both backends.
     */
    public static void trackUserFailedChangeName(final Context context, final String error_message){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Failed change name")
                .setLabel(error_message)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Failed change name", error_message);
    }

    /**
     * Category User, action "Success change name", no label.
     */
    public static void trackUserSuccessChangeName(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("Success change name")
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("User", "Success change name", null);
    }

    /**
     * Category Preset, action "Added to favourite", label the preset name, on both backends.
     */
    public static void trackAddToFavouritePreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Added to favourite")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Added to favourite", preset_name);
    }

    /**
     * Category Preset, action "Removed from favourite", label the preset name, on both backends.
     */
    public static void trackRemoveFromFavouritePreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("Removed from favourite")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Removed from favourite", preset_name);
    }

    /**
     * Google Analytics only. The action is "Sound " followed by a string that starts with its own
     * space, so true gives "Sound  enabled" with two spaces; report filters must match that exact
     * text.
     */
    public static void trackOnboardingSoundChanged(final Context context, final boolean isEnabled){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Onboarding")
                .setAction("Sound " + (isEnabled? " enabled" : " disbaled"))
                .build());
        googleAnalyticsDispatchLocalHits(context);
    }

    /**
     * Google Analytics only, under category Onboarding with action "Show Next"; the label
     * parameter is named preset_name but is passed through unchanged.
     */
    public static void trackOnboardingShowNextScreen(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Onboarding")
                .setAction("Show Next")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);
    }

    /**
     * The one onboarding event that also reaches Firebase, with action Skipped.
     */
    public static void trackOnboardingSkipScreen(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Onboarding")
                .setAction("Skipped")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Onboarding", "Skipped", preset_name);
    }

    /**
     * The caller picks the action text, and the same text goes to both backends, so keep action
     * strings consistent across callers to keep reports grouped.
     */
    public static void trackPresetMoreButton(final Context context, final String action, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction(action)
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", action, preset_name);
    }

    /**
     * The preset name is used as the action and no label is sent, so in reports each preset forms
     * its own action under "Open Preset". Firebase gets a null label.
     */
    public static void trackOpenPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Open Preset")
                .setAction(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Open Preset", preset_name, null);
    }

    /**
     * The preset name is the action and the type is the label, on both backends; the failure
     * variant below uses a different category instead of a different action.
     */
    public static void trackConvertPreset(final Context context, final String preset_name, final String type){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Convert Preset")
                .setAction(preset_name)
                .setLabel(type)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Convert Preset", preset_name, type);
    }

    /**
     * Same layout as trackConvertPreset, but under category "Convert Preset Failed".
     */
    public static void trackConvertPresetFailed(final Context context, final String preset_name, final String type){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Convert Preset Failed")
                .setAction(preset_name)
                .setLabel(type)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Convert Preset Failed", preset_name, type);
    }

    /**
     * Google Analytics distinguishes install from update in the action. Firebase gets a null
     * action, so both shown events reach it as the same category and label.
     */
    public static void trackRateUsShownAfterAppInstall(final Context context, final String purposeType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rate Us View Shown", "After app install")
                .setLabel(purposeType)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        // The null action goes straight through trackFirebaseEvent to the Firebase sink.
        trackFirebaseEvent("Rate Us View Shown", null, purposeType);
    }

    /**
     * Same as the install variant, except that the Google Analytics action is "After app update".
     */
    public static void trackRateUsShownAfterAppUpdate(final Context context, final String purposeType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rate Us View Shown", "After app update")
                .setLabel(purposeType)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Rate Us View Shown", null, purposeType);
    }

    /**
     * The Google Analytics category names the install case. Firebase uses the shared category
     * "Rate Us Answered", so the install and update answers look the same there.
     */
    public static void trackRateUsAcceptToRateAfterAppInstall(final Context context, final String purposeType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rate Us View Answered After app install", "Accept to rate")
                .setLabel(purposeType)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        // The same Firebase call is made by trackRateUsAcceptToRateAfterAppUpdate, so Firebase
        // cannot tell the two apart.
        trackFirebaseEvent("Rate Us Answered", "Accept to rate", purposeType);
    }

    /**
     * Decline answer after install; Firebase action "Decline to rate" is shared with the update
     * variant.
     */
    public static void trackRateUsDeclineToRateAfterAppInstall(final Context context, final String purposeType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rate Us View Answered After app install", "Decline to rate")
                .setLabel(purposeType)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Rate Us Answered", "Decline to rate", purposeType);
    }

    /**
     * Feedback acceptance after install; the purpose type is the label on both backends.
     */
    public static void trackRateUsAcceptToFeedbackAfterAppInstall(final Context context, final String purposeType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rate Us View Answered After app install", "Accept to feedback")
                .setLabel(purposeType)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Rate Us Answered", "Accept to feedback", purposeType);
    }

    /**
     * Feedback decline after install; Firebase gets category "Rate Us Answered", action "Decline
     * to feedback".
     */
    public static void trackRateUsDeclineToFeedbackAfterAppInstall(final Context context, final String purposeType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rate Us View Answered After app install", "Decline to feedback")
                .setLabel(purposeType)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Rate Us Answered", "Decline to feedback", purposeType);
    }

    /**
     * Update-case twin of trackRateUsAcceptToRateAfterAppInstall; only the Google Analytics
     * category differs.
     */
    public static void trackRateUsAcceptToRateAfterAppUpdate(final Context context, final String purposeType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rate Us View Answered After app update", "Accept to rate")
                .setLabel(purposeType)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Rate Us Answered", "Accept to rate", purposeType);
    }

    /**
     * Update-case twin of the install decline event; only the Google Analytics category differs.
     */
    public static void trackRateUsDeclineToRateAfterAppUpdate(final Context context, final String purposeType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rate Us View Answered After app update", "Decline to rate")
                .setLabel(purposeType)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Rate Us Answered", "Decline to rate", purposeType);
    }

    /**
     * Update-case twin of the install feedback acceptance; only the Google Analytics category
     * differs.
     */
    public static void trackRateUsAcceptToFeedbackAfterAppUpdate(final Context context, final String purposeType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rate Us View Answered After app update", "Accept to feedback")
                .setLabel(purposeType)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Rate Us Answered", "Accept to feedback", purposeType);
    }

    /**
     * Update-case twin of the install feedback decline; only the Google Analytics category
     * differs.
     */
    public static void trackRateUsDeclineToFeedbackAfterAppUpdate(final Context context, final String purposeType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rate Us View Answered After app update", "Decline to feedback")
                .setLabel(purposeType)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Rate Us Answered", "Decline to feedback", purposeType);
    }

    /**
     * Category "Rewarded Video", action "Earn coins clicked", no label, on both backends.
     */
    public static void trackRewardedVideoEarnCoinsClicked(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rewarded Video", "Earn coins clicked")
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Rewarded Video", "Earn coins clicked", null);
    }

    /**
     * Category "Rewarded Video", action "Play video clicked", no label, on both backends.
     */
    public static void trackRewardedVideoPlayVideoClicked(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rewarded Video", "Play video clicked")
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Rewarded Video", "Play video clicked", null);
    }

    /**
     * Google Analytics only; nothing is forwarded to Firebase.
     */
    public static void trackRewardedVideoApplicationLeft(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rewarded Video", "Application left")
                .build());
        googleAnalyticsDispatchLocalHits(context);
    }

    /**
     * The nativity string is the label on both backends.
     */
    public static void trackRewardedVideoRewarded(final Context context, final String nativity){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rewarded Video", "Rewarded")
                .setLabel(nativity)
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Rewarded Video", "Rewarded", nativity);
    }

    /**
     * Category "Rewarded Video", action Closed, no label, on both backends.
     */
    public static void trackRewardedVideoClosed(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rewarded Video", "Closed")
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Rewarded Video", "Closed", null);
    }

    /**
     * Google Analytics only.
     */
    public static void trackRewardedVideoLoaded(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rewarded Video", "Loaded")
                .build());
        googleAnalyticsDispatchLocalHits(context);
    }

    /**
     * Google Analytics only; the error text is the label.
     */
    public static void trackRewardedVideoFailedToLoad(final Context context, final String error){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rewarded Video", "Failed to load")
                .setLabel(error)
                .build());
        googleAnalyticsDispatchLocalHits(context);
    }

    /**
     * Google Analytics only.
     */
    public static void trackRewardedVideoStartedPlaying(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rewarded Video", "Started playing")
                .build());
        googleAnalyticsDispatchLocalHits(context);
    }

    /**
     * Category "Rewarded Video", action Opened, no label, on both backends.
     */
    public static void trackRewardedVideoOpened(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Rewarded Video", "Opened")
                .build());
        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Rewarded Video", "Opened", null);
    }

    /**
     * Category Preset, action Deleted, with the preset name as label on both backends.
     */
    public static void trackDeletePresetFiles(final Context context, final String presetName){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Preset", "Deleted")
                .setLabel(presetName)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Deleted", presetName);
    }

    /**
     * Failure counterpart of trackDeletePresetFiles, with action "Deletion Failed".
     */
    public static void trackDeletePresetFilesFailed(final Context context, final String presetName){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Preset", "Deletion Failed")
                .setLabel(presetName)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Preset", "Deletion Failed", presetName);
    }

    /**
     * Google Analytics only, like the other "More info - " button events.
     */
    public static void trackDeletePresetMoreButtonClickedForPreset(final Context context, final String preset_name)
    {
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Preset")
                .setAction("More info - Delete preset button clicked")
                .setLabel(preset_name)
                .build());
        googleAnalyticsDispatchLocalHits(context);
    }

    /**
     * Category "Pad Editor" starts here and covers the editor events through
     * trackPadEditorPresetSaved; most of them send no label.
     */
    public static void trackPadEditorEmptyPresetCreated(final Context context, final String presetName){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Empty preset created")
                .setLabel(presetName)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Empty preset created", presetName);
    }

    /**
     * Category "Pad Editor", action "Started to record microphone", no label.
     */
    public static void trackPadEditorStartedToRecordMicrophone(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Started to record microphone")
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Started to record microphone", null);
    }

    /**
     * Counterpart of the microphone start event, with action "Finished to record microphone".
     */
    public static void trackPadEditorFinishedToRecordMicrophone(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Finished to record microphone")
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Finished to record microphone", null);
    }

    /**
     * Category "Pad Editor", action "Edit pad tab chosen", no label.
     */
    public static void trackPadEditorEditPadTabChosen(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Edit pad tab chosen")
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Edit pad tab chosen", null);
    }

    /**
     * Category "Pad Editor", action "Load sound tab chosen", no label.
     */
    public static void trackPadEditorLoadSoundTabChosen(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Load sound tab chosen")
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Load sound tab chosen", null);
    }

    /**
     * The chosen option string is the label on both backends.
     */
    public static void trackPadEditorLoadSoundOptionChosen(final Context context, final String option){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Load sound option chosen")
                .setLabel(option)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Load sound option chosen", option);
    }

    /**
     * The sound name is the label on both backends.
     */
    public static void trackPadEditorSoundChosen(final Context context, final String soundName){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Sound chosen")
                .setLabel(soundName)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Sound chosen", soundName);
    }

    /**
     * Category "Pad Editor", action "Sound played", label the sound name.
     */
    public static void trackPadEditorSoundPlayed(final Context context, final String soundName){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Sound played")
                .setLabel(soundName)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Sound played", soundName);
    }

    /**
     * Category "Pad Editor", action "Sound loaded", label the sound name.
     */
    public static void trackPadEditorSoundLoaded(final Context context, final String soundName){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Sound loaded")
                .setLabel(soundName)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Sound loaded", soundName);
    }

    /**
     * The error text is the label on both backends.
     */
    public static void trackPadEditorSoundLoadingFailed(final Context context, final String error){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Sound loading failed")
                .setLabel(error)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Sound loading failed", error);
    }

    /**
     * The duration in milliseconds is the numeric value for Google Analytics and a string for
     * Firebase, so 4500 ms becomes value 4500 and "4500".
     */
    public static void trackPadEditorSoundGoingToBeCropped(final Context context, final String soundName, final long durationMilliseconds){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Sound going to be cropped")
                .setLabel(soundName)
                .setValue(durationMilliseconds)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseValuedEvent("Pad Editor", "Sound going to be cropped", "" + durationMilliseconds, soundName);
    }

    /**
     * The new sample name is the label; the old name is not reported.
     */
    public static void trackPadEditorSampleRenamed(final Context context, final String newSampleName){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Sample renamed")
                .setLabel(newSampleName)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Sample renamed", newSampleName);
    }

    /**
     * Category "Pad Editor", action "Sample going to be edited", label the sample name.
     */
    public static void trackPadEditorSampleGoingToBeEdited(final Context context, final String sampleName){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Sample going to be edited")
                .setLabel(sampleName)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Sample going to be edited", sampleName);
    }

    /**
     * Category "Pad Editor", action "Drag Pads enabled", no label.
     */
    public static void trackPadEditorDragPadsEnabled(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Drag Pads enabled")
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Drag Pads enabled", null);
    }

    /**
     * Category "Pad Editor", action "Duplicate Pad enabled", no label.
     */
    public static void trackPadEditorDuplicatePadEnabled(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Duplicate Pad enabled")
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Duplicate Pad enabled", null);
    }

    /**
     * Only the fact of a change is reported, not the pitch value.
     */
    public static void trackPadEditorPitchChanged(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Pitch changed")
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Pitch changed", null);
    }

    /**
     * Only the fact of a change is reported, not the new mode.
     */
    public static void trackPadEditorPlayModeChanged(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Play mode changed")
                .build());

        googleAnalyticsDispatchLocalHits(context);
        trackFirebaseEvent("Pad Editor", "Play mode changed", null);
    }

    /**
     * Which group was chosen is not reported, only the event.
     */
    public static void trackPadEditorGroupChosen(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Group chosen")
                .build());

        googleAnalyticsDispatchLocalHits(context);
        trackFirebaseEvent("Pad Editor", "Group chosen", null);
    }

    /**
     * Which color was chosen is not reported, only the event.
     */
    public static void trackPadEditorColorChosen(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Color chosen")
                .build());

        googleAnalyticsDispatchLocalHits(context);
        trackFirebaseEvent("Pad Editor", "Color chosen", null);
    }

    /**
     * Category "Pad Editor", action "Going to be closed", no label.
     */
    public static void trackPadEditorGoingToBeClosed(final Context context){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Going to be closed")
                .build());

        googleAnalyticsDispatchLocalHits(context);
        trackFirebaseEvent("Pad Editor", "Going to be closed", null);
    }

    /**
     * Start of the save sequence. The save choices and the saved or not-saved result are separate
     * methods that also label with the preset name.
     */
    public static void trackPadEditorPresetGoingToBeSaved(final Context context, final String presetName){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Preset going to be saved")
                .setLabel(presetName)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Preset going to be saved", presetName);
    }

    /**
     * Category "Pad Editor", action "Preset not saved", label the preset name.
     */
    public static void trackPadEditorPresetNotSaved(final Context context, final String presetName){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Preset not saved")
                .setLabel(presetName)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Preset not saved", presetName);
    }

    /**
     * One of three save choices, alongside saving for coins and saving without either.
     */
    public static void trackPadEditorSavingForAds(final Context context, final String presetName){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Save for ads clicked")
                .setLabel(presetName)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Save for ads clicked", presetName);
    }

    /**
     * Category "Pad Editor", action "Save for coins clicked", label the preset name.
     */
    public static void trackPadEditorSavingForCoins(final Context context, final String presetName){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Save for coins clicked")
                .setLabel(presetName)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Save for coins clicked", presetName);
    }

    /**
     * Category "Pad Editor", action "Save without ads and coins", label the preset name.
     */
    public static void trackPadEditorSavingWithoutAdsAndCoins(final Context context, final String presetName){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Save without ads and coins")
                .setLabel(presetName)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Save without ads and coins", presetName);
    }

    /**
     * Final success event of the save sequence.
     */
    public static void trackPadEditorPresetSaved(final Context context, final String presetName){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Pad Editor", "Preset saved")
                .setLabel(presetName)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Pad Editor", "Preset saved", presetName);
    }

    /**
     * Category "Custom preset creation" is used only here and by
     * trackCustomPresetCreationTryToImportWithLink; the preset type is the label.
     */
    public static void trackCustomPresetCreationEmptyPresetWillBeCreated(final Context context, final String presetType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset creation", "Create empty")
                .setLabel(presetType)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset creation", "Create empty", presetType);
    }

    /**
     * The label is the preset type; the link itself is not passed in and is not reported.
     */
    public static void trackCustomPresetCreationTryToImportWithLink(final Context context, final String presetType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset creation", "Try to import")
                .setLabel(presetType)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset creation", "Try to import", presetType);
    }

    /**
     * Category "Custom preset" starts here. Despite the parameter name, what is reported is the
     * string passed in, as label on both backends.
     */
    public static void trackCustomPresetRenamed(final Context context, final String presetType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Renamed")
                .setLabel(presetType)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Renamed", presetType);
    }

    /**
     * Category "Custom preset", action Copied, label the passed string.
     */
    public static void trackCustomPresetCopied(final Context context, final String presetType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Copied")
                .setLabel(presetType)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Copied", presetType);
    }

    /**
     * Category "Custom preset", action Deleted, label the passed string.
     */
    public static void trackCustomPresetDeleted(final Context context, final String presetType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Deleted")
                .setLabel(presetType)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Deleted", presetType);
    }

    /**
     * Category "Custom preset", action "Started to share", label the passed string.
     */
    public static void trackCustomPresetStartedToShare(final Context context, final String presetType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Started to share")
                .setLabel(presetType)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Started to share", presetType);
    }

    /**
     * Start of the save-info step; finished and failed follow as separate actions under the same
     * category.
     */
    public static void trackCustomPresetStartedToSaveInfo(final Context context, final String presetType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Started to save info")
                .setLabel(presetType)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Started to save info", presetType);
    }

    /**
     * Category "Custom preset", action "Finished to save info".
     */
    public static void trackCustomPresetFinishedToSaveInfo(final Context context, final String presetType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Finished to save info")
                .setLabel(presetType)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Finished to save info", presetType);
    }

    /**
     * Category "Custom preset", action "Failed to save info"; no error detail is passed.
     */
    public static void trackCustomPresetFailedToSaveInfo(final Context context, final String presetType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Failed to save info")
                .setLabel(presetType)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Failed to save info", presetType);
    }

    /**
     * Start of the archive step, paired with the finished and failed archive events.
     */
    public static void trackCustomPresetStartedToArchive(final Context context, final String presetType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Started to archive")
                .setLabel(presetType)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Started to archive", presetType);
    }

    /**
     * Category "Custom preset", action "Finished to archive".
     */
    public static void trackCustomPresetFinishedToArchive(final Context context, final String presetType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Finished to archive")
                .setLabel(presetType)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Finished to archive", presetType);
    }

    /**
     * Category "Custom preset", action "Failed to archive".
     */
    public static void trackCustomPresetFailedToArchive(final Context context, final String presetType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Failed to archive")
                .setLabel(presetType)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Failed to archive", presetType);
    }

    /**
     * Start of the upload step, paired with the finished and failed upload events.
     */
    public static void trackCustomPresetStartedToUpload(final Context context, final String presetType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Started to upload")
                .setLabel(presetType)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Started to upload", presetType);
    }

    /**
     * Category "Custom preset", action "Finished to upload".
     */
    public static void trackCustomPresetFinishedToUpload(final Context context, final String presetType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Finished to upload")
                .setLabel(presetType)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Finished to upload", presetType);
    }

    /**
     * Category "Custom preset", action "Failed to upload".
     */
    public static void trackCustomPresetFailedToUpload(final Context context, final String presetType){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Failed to upload")
                .setLabel(presetType)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Failed to upload", presetType);
    }

    /**
     * The method name says info, but the action sent to both backends is "Started to get config".
     */
    public static void trackCustomPresetStartedToGetInfo(final Context context, final String preset_type){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Started to get config")
                .setLabel(preset_type)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Started to get config", preset_type);
    }

    /**
     * The action text is "Success to get config", not "Finished", so report filters must use that
     * wording.
     */
    public static void trackCustomPresetFinishedToGetInfo(final Context context, final String preset_type){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Success to get config")
                .setLabel(preset_type)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Success to get config", preset_type);
    }

    /**
     * Category "Custom preset", action "Failed to get config".
     */
    public static void trackCustomPresetFailedToGetInfo(final Context context, final String preset_type){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Failed to get config")
                .setLabel(preset_type)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Failed to get config", preset_type);
    }

    /**
     * Start of config parsing; success and failure are the two methods below.
     */
    public static void trackCustomPresetStartedToParseConfig(final Context context, final String preset_type){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Started to parse config")
                .setLabel(preset_type)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Started to parse config", preset_type);
    }

    /**
     * Action "Success to parse config" on both backends.
     */
    public static void trackCustomPresetFinishedToParseConfig(final Context context, final String preset_type){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Success to parse config")
                .setLabel(preset_type)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Success to parse config", preset_type);
    }

    /**
     * Action "Failed to parse config" on both backends.
     */
    public static void trackCustomPresetFailedToParseConfig(final Context context, final String preset_type){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Failed to parse config")
                .setLabel(preset_type)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Failed to parse config", preset_type);
    }

    /**
     * The action names the zip download, "Started to download zip", on both backends.
     */
    public static void trackCustomPresetStartedToDownload(final Context context, final String preset_type){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Started to download zip")
                .setLabel(preset_type)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Started to download zip", preset_type);
    }

    /**
     * Action "Success to download zip" on both backends.
     */
    public static void trackCustomPresetFinishedToDownload(final Context context, final String preset_type){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Success to download zip")
                .setLabel(preset_type)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Success to download zip", preset_type);
    }

    /**
     * Action "Failed to download zip" on both backends.
     */
    public static void trackCustomPresetFailedToDownload(final Context context, final String preset_type){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Failed to download zip")
                .setLabel(preset_type)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Failed to download zip", preset_type);
    }

    /**
     * Reported before opening; trackCustomPresetOpened reports the result.
     */
    public static void trackCustomPresetGoingToBeOpened(final Context context, final String preset_name){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Going to be opened")
                .setLabel(preset_name)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Going to be opened", preset_name);
    }

    /**
     * Category "Custom preset", action Opened, label the preset name.
     */
    public static void trackCustomPresetOpened(final Context context, final String preset_name){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Custom preset", "Opened")
                .setLabel(preset_name)
                .build());

        googleAnalyticsDispatchLocalHits(context);

        trackFirebaseEvent("Custom preset", "Opened", preset_name);
    }

    /**
     * Called after every hit so queued hits are sent right away. It catches every Exception, so a
     * dispatch failure never reaches the tracking caller and the Firebase step after it still
     * runs.
     */
    private static void googleAnalyticsDispatchLocalHits(final Context context){
        try{
            GoogleAnalytics.getInstance(context).dispatchLocalHits();
        }
        catch(Exception e){
            // Dispatch failures are ignored.
        }
    }

    /**
     * Google Analytics only, under the fixed category "Internal Event"; the caller supplies the
     * action, and the message becomes the label.
     */
    public static void trackInternalEventWithAction(final Context context, final String action, final String message){
        initAppTracker(context);

        appTracker.send(new HitBuilders.EventBuilder("Internal Event", action)
                .setLabel(message)
                .build());

        googleAnalyticsDispatchLocalHits(context);
    }

    /**
     * Drops the tracker, so the next track call builds a new one from the current
     * GOOGLE_ANALYTICS_ID. GOOGLE_ANALYTICS_ID itself is kept.
     */
    public static void onDestroy(){
        appTracker = null;

        if(firebaseTracker != null){
            // The Firebase tracker gets its own onDestroy before the reference is cleared; after
            // that, Firebase calls are no-ops until setFirebaseTracker is called again.
            firebaseTracker.onDestroy();
            firebaseTracker = null;
        }
    }

    /**
     * Passed straight to the Firebase tracker with no Google Analytics hit; it does nothing while
     * no tracker is set.
     */
    public static void logFirebasePresetViewActionStart(final String presetId, final String presetName){
        if(firebaseTracker != null){
            firebaseTracker.logFirebasePresetViewActionStart(presetId, presetName);
        }
    }

    /**
     * Ends the view started by logFirebasePresetViewActionStart by calling the tracker's
     * logFirebasePresetActionActionEnd with the same id and name.
     */
    public static void logFirebasePresetViewActionEnd(final String presetId, final String presetName){
        if(firebaseTracker != null){
            firebaseTracker.logFirebasePresetActionActionEnd(presetId, presetName);
        }
    }

    /**
     * Firebase only: hands all four preset fields to the tracker's indexPreset, and no Google
     * Analytics hit is sent.
     */
    public static void firebaseIndexPreset(final String presetId, final String presetName, final String presetGroup, final String presetUrl){
        if(firebaseTracker != null){
            firebaseTracker.indexPreset(presetId, presetName, presetGroup, presetUrl);
        }
    }
}
