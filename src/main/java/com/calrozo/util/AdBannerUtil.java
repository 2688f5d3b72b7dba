/*
 * Builds one ad view inside the FrameLayout given at construction. initBannerInContainer first
 * spreads the container's placeholder text out with spaces. It then adds either a native-express
 * view, whose unit id comes from resources, or a smart banner, whose unit id comes from the
 * caller. The ad is loaded unless the stored remove-ads preference is set, in which case the
 * container is hidden instead. hideBannerIfRemoved re-reads that preference later and hides
 * whichever ad view was created.
 */
package com.calrozo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.calrozo.ui.R;

public class AdBannerUtil {
    public static boolean USE_NATIVE_ADS;
    public static String ADMOB_UNIT_ID;
    public static String ADMOB_DOWNLOAD_UNIT_ID;
    public static String ADMOB_PRESETS_UNIT_ID;

    FrameLayout mAdParent;
    AdView mAdView;
    NativeExpressAdView mNativeAdView;

    /**
     * Refreshed from SharedPreferences by both methods, so it always reflects the value at the
     * last call.
     */
    private boolean mAreAdsRemoved = false;

    public AdBannerUtil(FrameLayout adParent){
        mAdParent = adParent;
    }

    /**
     * mAdParent must contain a TextView with id ad_placeholder_text. Each call spreads its text
     * again and adds another ad view, so it is meant to run once per container.
     */
    public void initBannerInContainer(boolean ads_use_native_style, Context context, String morePadsAdmobId) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        mAreAdsRemoved = preferences.getBoolean(context.getString(R.string.pref_item_remove_ads), false);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        //Spread the placeholder text out with a space between each character
        TextView imageViewPremiumPlaceholder = (TextView)
                mAdParent.findViewById(R.id.ad_placeholder_text);

        char str[] = imageViewPremiumPlaceholder.getText().toString().toCharArray();
        // Example: "ABC" (3 chars) gives a 5-char array; i takes 0, 2 and 4; spaces go after i=0
        // and i=2 but not i=4, giving "A B C". Empty text makes the size -1, which throws
        // NegativeArraySizeException.
        char newStr[] = new char[str.length*2 - 1];
        for(int i=0; i<str.length*2; i+=2){
            newStr[i] = str[i/2];
            if(i < str.length*2 - 2) {
                newStr[i + 1] = ' ';
            }
        }

        imageViewPremiumPlaceholder.setText(new String(newStr));


        if(ads_use_native_style){
            mNativeAdView = new NativeExpressAdView(context);
            mNativeAdView.setAdUnitId(context.getResources()
                    .getString(R.string.pref_native_ad_id_pads_fragment));

            int minAdSize = (int)context.getResources().getDimension(R.dimen.native_ads_min_size);
            // getDimension returns pixels, while AdSize expects dp; for example, 150 px at density
            // 2.0 gives 75 dp.
            int dpAdSize = (int)(minAdSize/context.getResources().getDisplayMetrics().density);

            mNativeAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, dpAdSize));

            mAdParent.addView(mNativeAdView, layoutParams);

            Log.d("DP24", "Adding native ads. Remove ads? " + mAreAdsRemoved);
            // With ads removed, the view is still added but never loaded, and its parent
            // (mAdParent after addView) is set to GONE.
            if(!mAreAdsRemoved) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("672A70D6D96EC4B0DFECC9C5F1DAF207")
                        .addTestDevice("A16F32A8797D742B0A074021C0010A2C")
                        .addTestDevice("EB331B418C1C8164145226F2E3083D39")
                        .build();
                mNativeAdView.loadAd(adRequest);
            }
            else{
                ((View)mNativeAdView.getParent()).setVisibility(View.GONE);
            }
        }
        else {
            mAdView = new AdView(context);
            // Unlike the native branch, this unit id comes from the caller.
            mAdView.setAdUnitId(morePadsAdmobId);
            mAdView.setAdSize(AdSize.SMART_BANNER);

            mAdParent.addView(mAdView, layoutParams);

            Log.d("DP24", "Adding regular banner ads. Remove ads? " + mAreAdsRemoved);
            if(!mAreAdsRemoved) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("672A70D6D96EC4B0DFECC9C5F1DAF207")
                        .addTestDevice("A16F32A8797D742B0A074021C0010A2C")
                        .addTestDevice("EB331B418C1C8164145226F2E3083D39")
                        .build();
                mAdView.loadAd(adRequest);
            }
            else{
                ((View)mAdView.getParent()).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only hides; if the preference is later cleared, nothing here shows the container again. Both
     * null checks are needed because only one of the two views exists, and neither exists before
     * initBannerInContainer.
     */
    public void hideBannerIfRemoved(Context context){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        mAreAdsRemoved = preferences.getBoolean(context.getString(R.string.pref_item_remove_ads), false);

        if (!mAreAdsRemoved) {
            return;
        }

        if (mAdView != null) {
            ((View)mAdView.getParent()).setVisibility(View.GONE);
        }
        if (mNativeAdView != null) {
            ((View)mNativeAdView.getParent()).setVisibility(View.GONE);
        }
    }
}
