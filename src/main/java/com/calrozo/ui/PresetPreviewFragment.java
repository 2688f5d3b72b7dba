/*
 * Shows one preset's details (cover image with a blurred background, title, author, sponsored or
 * free tag, description, optional YouTube preview and favourite toggle) and lets the user download
 * or open it. Fields are filled by setPresetParams on first creation or read back from the Bundle
 * written in onSaveInstanceState, and updateData then pushes them into the views. Download and
 * open requests go through onClickDownload, which hands the work to the NewMenuFragment found by
 * tag. Opening is deferred through the static mOpenPresetPending flag while PadsActivity reports
 * its instance state as saved, and is retried in onResume.
 */
package com.calrozo.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chrisrenke.drawerarrowdrawable.DrawerArrowDrawable;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.calrozo.activity.PadsActivity;
import com.calrozo.data.DataProvider;
import com.calrozo.data.dto.Preset;
import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;
import com.calrozo.myutillibrary.imageUtils.ImageProcessingUtils;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;
import com.calrozo.ui.view.VideoThumbWebImageView;
import com.calrozo.managers.FavouritePresetsManager;
import com.calrozo.util.GoogleMediationAdsUtils;
import com.calrozo.util.PresetChecker;
import com.yelp.android.webimageview.WebImageView;

public class PresetPreviewFragment extends Fragment {

    /**
     * Static, so the flag is shared by every instance; it survives this fragment being re-created
     * after a state save, which lets the new instance finish a deferred open in onResume.
     */
    private static boolean mOpenPresetPending = false;

    /**
     * Display copies of the preset's fields; these are what onSaveInstanceState writes and
     * onCreateView reads back.
     */
    String mImageUrl;
    String mCreatedBy;
    String mDescription;
    String mVideoUrl;
    String mName;
    int mPresetId;
    /**
     * Not put in the Bundle; after re-creation it is looked up again through
     * DataProvider.getPresetById using the saved mPresetId.
     */
    Preset mPreset;
    boolean mIsSponsored;
    /**
     * Receives the download results; when it is null, onClickDownload does nothing.
     */
    NewMenuFragment mMenuFragment;
    /**
     * Called with a null view whenever the favourite state is toggled here.
     */
    View.OnClickListener mOnFavouritesChangedListener;
    ImageView mButtonFavourites;

    /**
     * Must run before the view is first created, because onCreateView with no saved state relies
     * on these fields and updateData reads mPreset.videoPreview.
     */
    public void setPresetParams(Preset preset, View.OnClickListener onFavouritesChangedListener) {
        mPresetId = preset.id;
        mImageUrl = preset.image;
        mCreatedBy = preset.createdBy;
        mDescription = preset.getDescription();
        mVideoUrl = preset.image;
        mName = preset.name;
        mIsSponsored = preset.isSponsored();
        mPreset = preset;
        mOnFavouritesChangedListener = onFavouritesChangedListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When no view exists yet, getView() returns null, so updateData only logs and returns;
        // the real fill happens from onCreateView.
        updateData(getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        mMenuFragment = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_preview_preset, null);
        ((PadsActivity)getActivity()).setTitle(getString(R.string.ID_PREVIEW_PRESET_TITLE));
        ((PadsActivity)getActivity()).setHideKeyboardTopBackButtonOnClickListener();
        GoogleAnalyticsUtil.trackOpenPage(getActivity(), "Preview Preset");

        // Looked up again on each view creation because the reference is not kept across
        // re-creation, and onDestroy clears it.
        mMenuFragment = (NewMenuFragment) getFragmentManager().findFragmentByTag("fragment_new_menu_tag");

        // Keys must match those written in onSaveInstanceState; if a key is missing, getString
        // returns null and getInt returns 0.
        if (savedInstanceState != null) {
            MiscUtils.log("PresetPreviewFragment re-created", false);
            mImageUrl = savedInstanceState.getString("mImageUrl");
            mCreatedBy = savedInstanceState.getString("mCreatedBy");
            mDescription = savedInstanceState.getString("mDescription");
            mVideoUrl = savedInstanceState.getString("mVideoUrl");
            mName = savedInstanceState.getString("mName");
            mPresetId = savedInstanceState.getInt("mPresetId");
            mIsSponsored = savedInstanceState.getBoolean("mIsSponsored");
            mPreset = DataProvider.getPresetById(mPresetId);
        } else {
            MiscUtils.log("PresetPreviewFragment created first time", false);
            // A fresh instance clears any deferred open left in the static flag by an earlier
            // instance, so it does not fire for this preset.
            mOpenPresetPending = false;
        }

        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(getResources());
        drawerArrowDrawable.setStrokeColor(getResources().getColor(R.color.main_color));
        drawerArrowDrawable.setParameter(1);

        ImageView buttonBack = (ImageView)root.findViewById(R.id.fragment_preview_preset_button_back);
        mButtonFavourites = (ImageView)root.findViewById(R.id.fragment_preview_preset_button_favourites);

        buttonBack.setImageDrawable(drawerArrowDrawable);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelf();
            }
        });



        root.findViewById(R.id.preset_preview_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the sponsored screen is due, it is first marked as shown for this preset
                // id, and the preset is opened only from the ad callback. Otherwise sponsored
                // presets bump their counter and download at once, without closing this screen.
                if(PresetChecker.shouldShowSponsoredScreen(getActivity(), mPreset)) {
                    PresetChecker.saveShownSponsoredScreen(getActivity(), mPresetId);
                    GoogleMediationAdsUtils.getInstance().showAlertAndAd(getActivity(), mPreset, new ParameterClickListener() {
                        @Override
                        public void onClick(View v) {
                            // doPresetAction leads to openPreset, so after the ad the preset is
                            // downloaded or opened and this screen is closed.
                            doPresetAction();
                        }
                    });
                } else {
                    if(mIsSponsored) {
                        PresetChecker.incSponsoredPresetCounter(getActivity(), mPresetId);
                    }
                    onClickDownload();
                }
            }
        });

        // Same path as after the ad, with no sponsored checks.
        root.findViewById(R.id.preset_preview_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreset();
            }
        });

        // Runs after mButtonFavourites is assigned, because updateData sets its icon and listener.
        updateData(root);

        // A preset that is already stored locally gets the open label instead of the download
        // label; the click handler stays the same.
        if (PresetChecker.checkPresetExistNoDownload(getActivity(), mPreset)) {
            TextView textView = (TextView) root.findViewById(R.id.preset_preview_download);
            textView.setText(getString(R.string.ID_OPEN_PRESET));
        }

        return root;
    }

    private void doPresetAction() {
        MiscUtils.log("doPresetAction of PresetPreviewFragment is called", false);
        openPreset();
    }

    /**
     * Fragment transactions after onSaveInstanceState throw IllegalStateException, so while
     * PadsActivity.instanceStateSaved is true the open is only flagged, and onResume calls this
     * again.
     */
    private void openPreset() {
        MiscUtils.log("openPreset of presetPreviewFragment. Is instance state saved: " + PadsActivity.instanceStateSaved, false);
        if (PadsActivity.instanceStateSaved) {
            mOpenPresetPending = true;
        } else {
            mOpenPresetPending = false;
            onClickDownload();
            closeSelf();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MiscUtils.log("OnResume of PresetPreviewFragment", false);
        // Completes an open that was deferred while the activity's state was saved.
        if (mOpenPresetPending) {
            MiscUtils.log("Calling openPreset by mOpenPresetPending in onResume", false);
            openPreset();
        }
    }


    /**
     * Each favourites listener swaps in the other one, so the single button alternates between add
     * and remove; updateData picks the starting listener from the stored favourite state.
     */
    private View.OnClickListener onClickAddToFavouritesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FavouritePresetsManager.addPresetToFavourites(getActivity(), "" + mPresetId);
            mButtonFavourites.setImageResource(R.drawable.icon_fav_active);
            mButtonFavourites.setOnClickListener(onClickRemoveFromFavouritesListener);
            if (mOnFavouritesChangedListener != null) {
                mOnFavouritesChangedListener.onClick(null);
            }
        }
    };

    private View.OnClickListener onClickRemoveFromFavouritesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FavouritePresetsManager.removePresetFromFavourites(getActivity(), "" + mPresetId);
            mButtonFavourites.setImageResource(R.drawable.icon_fav_normal);
            mButtonFavourites.setOnClickListener(onClickAddToFavouritesListener);
            if (mOnFavouritesChangedListener != null) {
                mOnFavouritesChangedListener.onClick(null);
            }
        }
    };

    /**
     * Null root is accepted and only logged; otherwise all labels, the video thumbnail and the
     * favourite button are refreshed from the fields.
     */
    public void updateData(View root) {

        if (root == null) {
            MiscUtils.log("Not updating preset preview: getView is null!", true);
        } else {
            final ImageView blurImageBg = (ImageView) root.findViewById(R.id.preset_preview_blur_image_bg);
            final WebImageView webImageView = (WebImageView) root.findViewById(R.id.preset_preview_cover_image);

            // The callback can fire after each asynchronous load; the drawable is cast to
            // BitmapDrawable, and a mutable copy of its bitmap is passed on for blurring.
            webImageView.setImageUrl(mImageUrl, true, new WebImageView.ImageLoadedCallback() {
                @Override
                public void imageLoaded(WebImageView imageView) {
                    //updating background every time image loaded asynchronously (in a background)
                    Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    //this is real preset cover here
                    updateBlurBg(root, blurImageBg, bmp.copy(bmp.getConfig(), true));
                }
            });

            TextView mTitleView = (TextView) root.findViewById(R.id.preset_preview_title);
            mTitleView.setText(mName);

            TextView mCreatedByView = (TextView) root.findViewById(R.id.preset_preview_created_by);
            //TODO add by text to resource!
            mCreatedByView.setText(mCreatedBy);

            TextView mTagView = (TextView) root.findViewById(R.id.preset_preview_tag);
            mTagView.setText(mIsSponsored ? getString(R.string.preset_sponsored) : getString(R.string.preset_free));

            TextView mDescriptionView = (TextView) root.findViewById(R.id.preset_preview_description);
            mDescriptionView.setText(mDescription);

            VideoThumbWebImageView videoThumbWebImageView = (VideoThumbWebImageView) root.findViewById(R.id.preset_preview_video);
            // The thumbnail URL is built from the YouTube video id; a null or empty id hides the
            // view, and a hidden (GONE) view cannot receive the click set below.
            if(mPreset.videoPreview != null && ! mPreset.videoPreview.equals("")) {
                videoThumbWebImageView.setImageUrl("http://img.youtube.com/vi/" + mPreset.videoPreview + "/hqdefault.jpg");
                videoThumbWebImageView.setVisibility(View.VISIBLE);
            } else {
                videoThumbWebImageView.setVisibility(View.GONE);
            }

            videoThumbWebImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runYoutubeAction();
                }
            });

            // Preset ids are stored in favourites as strings, e.g. id 42 is checked as "42".
            if(FavouritePresetsManager.isPresetFavourite("" + mPresetId)){
                mButtonFavourites.setImageResource(R.drawable.icon_fav_active);
                mButtonFavourites.setOnClickListener(onClickRemoveFromFavouritesListener);
            } else {
                mButtonFavourites.setImageResource(R.drawable.icon_fav_normal);
                mButtonFavourites.setOnClickListener(onClickAddToFavouritesListener);
            }

        }
    }

    /**
     * Uses the YouTube standalone player (start at 0 ms, autoplay, lightbox) when the YouTube app
     * can handle it, and otherwise the browser; the analytics event is sent in either case.
     */
    private void runYoutubeAction() {
        if(YouTubeIntents.canResolvePlayVideoIntent(getActivity())) {
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getString(R.string.pref_youtube_key), mPreset.videoPreview, 0, true, true);
            try {
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException anfe){
                runYoutubeActionInBrowser();
            }
        } else {
            runYoutubeActionInBrowser();
        }

        GoogleAnalyticsUtil.trackOpenVideo(getActivity(), mPreset.videoPreview, mPreset.name);
    }

    /**
     * Builds the video URL by formatting the string resource with the video id; any failure to
     * start the activity is printed and ignored.
     */
    private void runYoutubeActionInBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.pref_youtube_video_play_url, mPreset.videoPreview)));
        try
        {
            getActivity().startActivity(intent);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }



    /**
     * The cover is reduced into a 24x16 bitmap (384 pixels) before blurring, so the blur works on
     * very few pixels.
     */
    private void updateBlurBg(View root, ImageView blurImageBg, Bitmap bitmapToBlur) {
        Bitmap backgroundBitmap = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        ImageProcessingUtils.copyImagePartForBlur(backgroundBitmap, bitmapToBlur);
        ImageProcessingUtils.blurBitmap(backgroundBitmap);
        blurImageBg.setImageBitmap(backgroundBitmap);
        blurImageBg.invalidate();

    }

    /**
     * Popping after the activity has saved its state throws IllegalStateException; catching it
     * leaves this screen open instead of crashing.
     */
    private void closeSelf() {
        try {
            getFragmentManager().popBackStackImmediate();
        } catch (IllegalStateException e) {
            //Preventing crashes caused by working with fragment after onSaveInstanceState of PadsActivity
            MiscUtils.log("Prevented crash because of working with fragment after onSaveInstanceState", false);
        }
    }

    /**
     * Local copies are captured for the callback: onDestroy nulls mMenuFragment, but the download
     * callback keeps using tempLink.
     */
    private void onClickDownload() {
        final Preset preset = mPreset;
        final NewMenuFragment tempLink = mMenuFragment;

        if(tempLink != null) {

            // When checkAndShowRequiredApp returns true, nothing further is done here.
            if(!tempLink.checkAndShowRequiredApp(mPreset)) {
                boolean presetExist = PresetChecker.checkPresetExist(getActivity(), preset, new PresetChecker.OnPresetDownloaded() {
                    @Override
                    public void onDownloaded() {
                        tempLink.onPresetDownloaded(mPresetId);
                    }
                }, false);

                // A true result means the preset is already present, so the menu is told at once;
                // otherwise the callback above reports it after the download.
                if(presetExist) {
                    mMenuFragment.onPresetDownloaded(mPresetId);
                }
            }
        }


    }


    /**
     * mPreset, mMenuFragment and the favourites listener are not saved; the first is rebuilt from
     * mPresetId, the second by tag lookup, and the listener stays null after re-creation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mImageUrl", mImageUrl);
        outState.putString("mCreatedBy", mCreatedBy);
        outState.putString("mDescription", mDescription);
        outState.putString("mVideoUrl", mVideoUrl);
        outState.putString("mName", mName);
        outState.putInt("mPresetId", mPresetId);
        outState.putBoolean("mIsSponsored", mIsSponsored);
    }
}
