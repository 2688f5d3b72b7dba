/*
 * Sets up the whole app once per process. onCreate configures the push, ad, analytics and
 * image-loading libraries, replaces the default typefaces and reads device audio data. It then
 * loads the bundled presets and ads data and starts background refreshes of presets and the video
 * playlist. The purchases repository is initialised before syncActivePurchase registers its
 * listener, so an owned subscription found once purchases load is passed to the subscriptions
 * repository. Other code reaches the shared repositories and managers through the getters, and
 * subclasses supply crash logging.
 */
package com.calrozo;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.util.Base64;

import com.applovin.sdk.AppLovinSdk;
import com.batch.android.Batch;
import com.batch.android.Config;
import com.batch.android.PushNotificationType;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.calrozo.data.DataProvider;
import com.calrozo.data.VideoProvider;
import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;
import com.calrozo.myutillibrary.System.MyThreadPool;
import com.calrozo.network.AssetInitializer;
import com.calrozo.network.PlaylistGetTask;
import com.calrozo.network.PresetsGetTask;
import com.calrozo.network.presetsDownloadManager.PresetsDownloadManager;
import com.calrozo.subscriptions.purchases.Purchase;
import com.calrozo.subscriptions.purchases.PurchasesRepository;
import com.calrozo.subscriptions.subscriptions.SubscriptionsApiConstants;
import com.calrozo.subscriptions.subscriptions.SubscriptionsRepository;
import com.calrozo.ui.R;
import com.calrozo.ui.view.AdsFlipper.AdsFlipperManager;
import com.calrozo.util.AudioUtils;
import com.calrozo.util.FontsOverride;
import com.calrozo.util.PreferenceUtil;
import com.yelp.android.webimageview.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;

import org.json.JSONException;

public abstract class GenreApplication extends Application {

    /**
     * Created with the instance, so getPurchasesRepository never returns null; onCreate
     * initialises it with the remove-ads item id.
     */
    PurchasesRepository mPurchasesRepository = new PurchasesRepository();
    /**
     * Null until initApplicationDataAndResources runs near the end of onCreate, as is
     * mPresetsDownloadManager.
     */
    AdsFlipperManager mAdsFlipperManager;
    PresetsDownloadManager mPresetsDownloadManager;
    SubscriptionsRepository mSubscriptionsRepository = new SubscriptionsRepository();

    @Override
    public void onCreate() {
        super.onCreate();

        // A boolean resource picks the debug or the live key, so the build's resource values
        // decide which push configuration is used.
        final String batchKey = getResources().getString(getResources().getBoolean(R.bool.pref_batch_sdk_mode_debug) ?
                R.string.pref_batch_sdk_key_debug : R.string.pref_batch_sdk_key_live);
        Batch.setConfig(new Config(batchKey));
        Batch.Push.setGCMSenderId(getString(R.string.pref_batch_sdk_gcm_sender_id));
        Batch.Push.setSmallIconResourceId(R.drawable.icon_push_small);
        Batch.Push.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        // All notification types are enabled when the user preference allows them; otherwise the
        // empty set turns every type off. The preference is read here only at startup.
        Batch.Push.setNotificationsType(PreferenceUtil.isNotifyEnabled(this) ? EnumSet.allOf(PushNotificationType.class)
                : EnumSet.noneOf(PushNotificationType.class));

        MyThreadPool.init();

        AppLovinSdk.initializeSdk(this);

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this, getString(R.string.pref_facebook_app_id));

        GoogleAnalyticsUtil.GOOGLE_ANALYTICS_ID = getString(R.string.pref_google_analytics_tracking_id);

        ImageLoader.initialize(getApplicationContext(), new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread thread, final Throwable ex) {
            }
        });

        final String origFontName = "fonts/roboto_regular.ttf";
        final String newFontName = "fonts/roboto_regular.ttf";

        // Each of the five system typeface slot names is passed to FontsOverride, so text drawn
        // with any of those families uses the bundled Roboto asset.
        FontsOverride.setDefaultFont(this, "DEFAULT", newFontName);
        FontsOverride.setDefaultFont(this, "MONOSPACE", newFontName);
        FontsOverride.setDefaultFont(this, "SANS_SERIF", newFontName);
        FontsOverride.setDefaultFont(this, "DEFAULT_BOLD", newFontName);
        FontsOverride.setDefaultFont(this, "SERIF", newFontName);

        FontsOverride.DEFAULT = Typeface.createFromAsset((getAssets()), origFontName);

        // Must run before initApplicationDataAndResources, which reads
        // AudioUtils.AUDIO_SAMPLE_RATE to choose assets.
        AudioUtils.initDeviceAudioData(this);

        // Flag 0 is Base64.DEFAULT. The decoded value is stored in a static field before
        // syncActivePurchase registers the listener that calls into the subscriptions repository.
        SubscriptionsApiConstants.SECRET_SERVER_TOKEN = new String(Base64.decode(SubscriptionsApiConstants.SECRET_SERVER_TOKEN_ENCRYPTED, 0));

        mSubscriptionsRepository.mApp = this;

        // Order matters: the repository is initialised here before syncActivePurchase adds its
        // state listener to it.
        mPurchasesRepository.initInstance(this, getResources().getString(R.string.pref_item_remove_ads));
        initApplicationDataAndResources();
        syncActivePurchase();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, before onCreate, so classes in secondary dex
        // files can be loaded.
        MultiDex.install(this);
    }

    public PurchasesRepository getPurchasesRepository() {
        return mPurchasesRepository;
    }

    //presets
    @SuppressLint("StaticFieldLeak")
    private void initApplicationDataAndResources() {

        try {
            // Passes true only when the sample rate is exactly 48000, while 44100, for example,
            // gives false. Each IOException in this method is printed and the later steps still
            // run.
            AssetInitializer.init(this, AudioUtils.AUDIO_SAMPLE_RATE == 48000);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // The locally stored presets are parsed first, so data is available before the network
            // check below finishes.
            DataProvider.parsePresetsFile(this, getString(R.string.pref_presets_file_name), true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            DataProvider.parseAdsFile(this, getString(R.string.pref_ads_file_name));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // check for updates
        new PresetsGetTask(this) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (result) {
                    try {
                        DataProvider.parsePresetsFile(GenreApplication.this, GenreApplication.this.getString(R.string.pref_presets_file_name), true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();

        // check for playlist updates
        new PlaylistGetTask(this) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (result) {
                    try {
                        VideoProvider.parseVideosFile(GenreApplication.this, GenreApplication.this.getString(R.string.pref_videofeed_file_name), true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();

        // The manager gets the bundled default assets name and the absolute path, under internal
        // storage, of the ads file name that parseAdsFile was given above.
        mAdsFlipperManager = new AdsFlipperManager(getString(R.string.pref_ads_default_assets_file_name), new File(getFilesDir(), getString(R.string.pref_ads_file_name)).getAbsolutePath());
        // Uses the remote ads path resource to update the ads configuration.
        mAdsFlipperManager.updateAdsConfig(this, getString(R.string.pref_ads_path));
        mPresetsDownloadManager = new PresetsDownloadManager(this);
    }

    public AdsFlipperManager getAdsFlipperManager() {
        return mAdsFlipperManager;
    }

    public PresetsDownloadManager getPresetsDownloadManager() {
        return mPresetsDownloadManager;
    }

    public SubscriptionsRepository getSubscriptionsRepository() {
        return mSubscriptionsRepository;
    }

    /**
     * Only registers a listener; nothing is synced until the repository reports a state change.
     */
    public void syncActivePurchase() {
        GenreApplication app = this;
        mPurchasesRepository.addOnStateChangedListener(
                state -> {
                    // State 0 alone is not enough, isLoaded must also hold. A null owned purchase
                    // means no subscription, so nothing is sent.
                    if (state == 0 && app.mPurchasesRepository.isLoaded()) {
                        Purchase ownedPurchase = app.mPurchasesRepository.getOwnedSubscriptionPurchase();
                        if (ownedPurchase != null) {
                            app.mSubscriptionsRepository.syncSubscription(ownedPurchase);
                        }
                    }
                }
        );
    }

    /**
     * Subclasses supply the crash-reporting backend for throwable messages.
     */
    public abstract void crashlyticsLogThrowable(String message);

    /**
     * The fatal flag is handed to the subclass implementation, which decides how to report it.
     */
    public abstract void crashlyticsLog(String message, boolean fatal);
}
