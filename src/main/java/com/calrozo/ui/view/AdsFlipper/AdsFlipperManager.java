/*
 * Loads the flipper ad list from a downloaded JSON file, falling back to a JSON file in the app
 * assets, and refreshes the downloaded file from a URL in the background. updateAdsConfig starts
 * an AdsFlipperUpdateConfigTask that writes the file at mAdsConfigPath. When the task succeeds,
 * the config is read again through getAdsConfig and handed to the registered listener. Parsing
 * turns a JSON array into ads sorted by orderBy, highest first, and any parse error yields null so
 * the caller can fall back. Only one update task runs at a time, tracked in
 * mAdsFlipperUpdateConfigTask.
 */
package com.calrozo.ui.view.AdsFlipper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calrozo.myutillibrary.Files.FileSystemUtils;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsFlipperManager {

    String mAdsConfigPath;
    String mDefaultAdsConfigPathInAssets;

    public AdsFlipperManager(String DefaultAdsConfigPathInAssets, String adsConfigPath)
    {
        mAdsConfigPath = adsConfigPath;
        mDefaultAdsConfigPathInAssets = DefaultAdsConfigPathInAssets;
    }

    /**
     * Non-null while an update is pending or running; the completion callback sets it back to
     * null.
     */
    AdsFlipperUpdateConfigTask mAdsFlipperUpdateConfigTask = null;
    OnAdsFlipperConfigUpdateListener mOnAdsFlipperConfigUpdateListener = null;

    public interface OnAdsFlipperConfigUpdateListener{
        void onAdsFlipperConfigUpdated(AdsFlipperAd[] flipperAds);
    }

    public void setOnAdsFlipperConfigUpdateListener(OnAdsFlipperConfigUpdateListener listener){
        mOnAdsFlipperConfigUpdateListener = listener;
    }

    /**
     * Returns null only when neither the downloaded file nor the assets file gives a parseable
     * array; an empty array counts as success and stops the fallback.
     */
    public AdsFlipperAd[] getAdsConfig(Context context)
    {
        AdsFlipperAd[] adsConfig = null;
        String adsConfigTxt = FileSystemUtils.readFileAsString(mAdsConfigPath);
        if (adsConfigTxt != null)
            adsConfig = parseAdsConfig(adsConfigTxt);
        if (adsConfig == null) {
            adsConfigTxt = FileSystemUtils.readFileFromAssets(context, mDefaultAdsConfigPathInAssets);
            if (adsConfigTxt != null) {
                adsConfig = parseAdsConfig(adsConfigTxt);
                Log.d("DP24", "Downloaded ads config is null, reading from assets");
            }
        }

        if (adsConfig == null)
        {
            Log.e("DP24", "Failed to load ads config from downloaded and default location");
        }

        return adsConfig;
    }

    /**
     * Every key but postId is required: a missing key or a non-numeric id or orderBy throws
     * JSONException, and the whole result becomes null, not a partial array.
     */
    private AdsFlipperAd[] parseAdsConfig(String adsConfigStr)
    {
        AdsFlipperAd[] adsConfig = null;
        try
        {
            JSONArray jsonArray = new JSONArray(adsConfigStr);
            adsConfig = new AdsFlipperAd[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++)
            {
                AdsFlipperAd ad = new AdsFlipperAd();
                JSONObject currentAd = jsonArray.getJSONObject(i);
                ad.id = currentAd.getInt(AdsFlipperAd.LDP_NETWORK_IMAGE_PARAM_ID);
                ad.name = currentAd.getString(AdsFlipperAd.LDP_NETWORK_IMAGE_PARAM_NAME);
                ad.imageLarge = currentAd.getString(AdsFlipperAd.LDP_NETWORK_IMAGE_PARAM_IMAGE_LARGE);
                ad.imageSmall = currentAd.getString(AdsFlipperAd.LDP_NETWORK_IMAGE_PARAM_IMAGE_SMALL);
                ad.link = currentAd.getString(AdsFlipperAd.LDP_NETWORK_IMAGE_PARAM_LINK);
                ad.orderBy = currentAd.getInt(AdsFlipperAd.LDP_NETWORK_IMAGE_PARAM_ORDER_BY);
                if (currentAd.has(AdsFlipperAd.LDP_NETWORK_IMAGE_PARAM_POST_ID))
                    ad.postId = currentAd.getInt(AdsFlipperAd.LDP_NETWORK_IMAGE_PARAM_POST_ID);
                adsConfig[i] = ad;
            }

            sortArrayByOrderBy(adsConfig);
        }
        catch (JSONException e)
        {
            MiscUtils.log("Exception while trying to parse image config: " + e.getMessage(), true);
            adsConfig = null;
        }

        return adsConfig;
    }

    public void updateAdsConfig(final Context context, String newConfigUrl)
    {
        // While a task hasn't finished, this call does nothing, so the newConfigUrl passed here is
        // dropped rather than queued.
        if (mAdsFlipperUpdateConfigTask != null && mAdsFlipperUpdateConfigTask.getStatus() != AsyncTask.Status.FINISHED)
            return;
        else
        {
            mAdsFlipperUpdateConfigTask = new AdsFlipperUpdateConfigTask(newConfigUrl, mAdsConfigPath, new Runnable() {
                @Override
                public void run() {
                    // Runs from onPostExecute on the main thread and is skipped on failure. The
                    // listener gets a fresh read of the file just written, which can still be null
                    // if that file and the assets copy both fail to parse.
                    if (mAdsFlipperUpdateConfigTask.isCompletedSuccessfully()
                            && mOnAdsFlipperConfigUpdateListener != null)
                        mOnAdsFlipperConfigUpdateListener.onAdsFlipperConfigUpdated(getAdsConfig(context));
                    // Cleared after the listener runs so the next updateAdsConfig call can start a
                    // new task.
                    mAdsFlipperUpdateConfigTask = null;
                }
            });
            mAdsFlipperUpdateConfigTask.execute();
        }
    }

    /**
     * Sorts in place by orderBy, largest first: each pass moves the unused entry with the smallest
     * orderBy into array2, then array2 is copied back reversed. The <= makes the later of equal
     * entries win a pass, so after reversing, equal entries keep their original order. Example:
     * orderBy [2, 1, 3] gives array2 [1, 2, 3] and the result [3, 2, 1].
     */
    private void sortArrayByOrderBy(AdsFlipperAd[] array)
    {
        AdsFlipperAd[] array2 = new AdsFlipperAd[array.length];
        boolean[] used = new boolean[array.length];

        for (int i = 0; i < array.length; i++)
        {
            int currentMinOrderBy = Integer.MAX_VALUE;
            int currentMinIndex = 0;
            for (int j = 0; j < array.length; j++)
            {
                if (array[j].orderBy <= currentMinOrderBy && !used[j])
                {
                    currentMinIndex = j;
                    currentMinOrderBy = array[j].orderBy;
                }
            }
            array2[i] = array[currentMinIndex];
            used[currentMinIndex] = true;
        }

        //reverse
        for (int i = 0; i < array.length; i++)
            array[i] = array2[array.length - 1 - i];
    }
}
