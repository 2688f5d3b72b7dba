/*
 * Keeps one interstitial ad in a static singleton that init creates and onDestroy clears, so
 * getInstance returns null before init and after onDestroy. Creating the instance starts loading
 * an ad at once. showSponsoredAd shows the ad when it is loaded and runs the caller's action after
 * the ad closes; otherwise it runs the action immediately. In both cases the action receives the
 * preset. isAdLoaded also starts a new load when the ad is neither loaded nor loading.
 */
package com.calrozo.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.calrozo.data.dto.Preset;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;
import com.calrozo.ui.ParameterClickListener;
import com.calrozo.ui.menuFragments.padsFragment.PadsFragment;

import static com.calrozo.util.Constants.LDP_TAG;

public class GoogleMediationAdsUtils
{
    /**
     * init replaces any existing instance, starting a fresh load each time.
     */
    private static GoogleMediationAdsUtils mSingleton;
    private InterstitialAd mInterstitialAd;
    /**
     * True from show until onAdClosed in showSponsoredAd.
     */
    public boolean isAdShowing = false;

    private GoogleMediationAdsUtils(Context context)
    {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(PadsFragment.GOOGLE_MEDIATION_SPONSORED_UNIT_ID);

        requestNewInterstitial();
    }

    /**
     * Each call installs a logging-only listener, replacing any listener set through
     * setAdListener, and then starts a load.
     */
    public void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.d(LDP_TAG, "Interstitial loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.e(LDP_TAG, "Interstitial failed to load with code: " + errorCode);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                Log.d(LDP_TAG, "Interstitial opened");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d(LDP_TAG, "Interstitial left application");
            }

            @Override
            public void onAdClosed() {
                Log.d(LDP_TAG, "Interstitial closed");
            }
        });

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Passing null leaves the ad with no callbacks until the next requestNewInterstitial.
     */
    public void setAdListener(AdListener adListener){
        mInterstitialAd.setAdListener(adListener);
    }

    public static void init(Context context)
    {
        mSingleton = new GoogleMediationAdsUtils(context);
    }

    public static void onDestroy()
    {
        mSingleton = null;
    }

    public static GoogleMediationAdsUtils getInstance()
    {
        return mSingleton;
    }

    /**
     * A query with a side effect: when the ad is neither loaded nor loading, it starts a load
     * before returning false.
     */
    public boolean isAdLoaded()
    {
        //Checks if ad is loaded; if not and not loading yet, starts loading it
        if(mInterstitialAd.isLoaded())
        {
            MiscUtils.log("Admob interstitial is loaded", false);
            return true;
        }

        if(!mInterstitialAd.isLoading()){
            Log.e(LDP_TAG, "Admob interstitial not loaded. Is loading? " +
                    mInterstitialAd.isLoading() + ", " +
                    "mInterstitialAd.getMediationAdapterClassName(): "
                    + mInterstitialAd.getMediationAdapterClassName());
            //Start loading ads
            requestNewInterstitial();
        }

        return false;
    }

    //Here preset must be the preset which was chosen to download and the parameter is the action to
    // take
    public void showSponsoredAd(final Preset preset, final ParameterClickListener
            onCompleteAction)
    {
        // isAdLoaded is evaluated once for this log and again for the branch below, and either
        // call may start a load.
        Log.d(LDP_TAG, "Inside SHOW AD. Is loaded? "  + isAdLoaded());
        if (isAdLoaded())//This line will start loading if not loaded
        {
            // Goes through getInstance(), so init must have run and onDestroy must not have.
            getInstance().mInterstitialAd.show();
            isAdShowing = true;

            // The listener is installed after show(). On close it clears isAdShowing, runs the
            // action with the preset and a null view, and requests the next ad, which reinstalls
            // the logging listener.
            getInstance().setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    isAdShowing = false;
                    Log.d(LDP_TAG, "inside onAdClosed of showSponsoredAd");
                    onCompleteAction.setParam(preset);
                    onCompleteAction.onClick(null);
                    getInstance().setAdListener(null);
                    getInstance().requestNewInterstitial();
                }
            });

        } else {
            // In the fallback the action runs synchronously, before showSponsoredAd returns.
            isAdShowing = false;
            onCompleteAction.setParam(preset);
            onCompleteAction.onClick(null);
        }
    }
}
