/*
 * Copies app settings from resources into static fields read elsewhere: the subscription API URL
 * and server token, the AdMob unit id, the native-ads flag and the sponsored mediation unit id. It
 * then initialises mediation ads. All of this happens before super.onCreate() runs. The two
 * crash-log hooks write to Logcat under the DrumPads tag instead.
 */
package com.calrozo;

import android.util.Log;

import com.calrozo.subscriptions.subscriptions.SubscriptionsApiConstants;
import com.calrozo.ui.R;
import com.calrozo.ui.menuFragments.padsFragment.PadsFragment;
import com.calrozo.util.AdBannerUtil;
import com.calrozo.util.GoogleMediationAdsUtils;

public class DrumPadsApplication extends GenreApplication {

    private static final String TAG = "DrumPads";

    @Override
    public void onCreate() {
        SubscriptionsApiConstants.SUBSCRIPTIONS_API_URL = getString(R.string.pref_subscriptions_api_url);
        SubscriptionsApiConstants.SECRET_SERVER_TOKEN_ENCRYPTED = getString(R.string.pref_secret_server_token_encrypted);
        AdBannerUtil.ADMOB_UNIT_ID = getString(R.string.pref_admob_unit_id);
        AdBannerUtil.USE_NATIVE_ADS = getResources().getBoolean(R.bool.pref_use_native_ads);
        PadsFragment.GOOGLE_MEDIATION_SPONSORED_UNIT_ID = getString(R.string.pref_google_mediation_sponsored_unit_id);
        GoogleMediationAdsUtils.init(this);
        super.onCreate();
    }

    @Override
    public void crashlyticsLogThrowable(String message) {
        // The Throwable is created only so that its stack trace is printed with the message.
        Log.e(TAG, message, new Throwable(message));
    }

    @Override
    public void crashlyticsLog(String message, boolean fatal) {
        // A fatal message is logged at ERROR priority and any other at INFO.
        Log.println(fatal ? Log.ERROR : Log.INFO, TAG, message);
    }
}
