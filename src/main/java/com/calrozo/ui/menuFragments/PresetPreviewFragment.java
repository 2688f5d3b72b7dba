/*
 * Shows one preset's store page: its name, description, release date, video thumbnail, audio
 * sample, favourite toggle and one bottom action area that switches between open, get, downloading
 * and try-for-free or watch-ads states. onCreateView binds the views, starts preparing the audio
 * sample and calls setupUi, which reads the active subscription and then sets up each section in a
 * fixed order. A lifecycle observer registers a download listener and starts a 16 ms refresh loop
 * on resume, then removes both on pause. The refresh loop draws download and playback progress.
 * When the preset's download finishes, openCurrentPreset stores it as the current preset and
 * reports its id to the host's listener.
 */
package com.calrozo.ui.menuFragments;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.calrozo.GenreApplication;
import com.calrozo.data.DataProvider;
import com.calrozo.data.dto.Preset;
import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;
import com.calrozo.managers.FavouritePresetsManager;
import com.calrozo.myutillibrary.System.MyLog;
import com.calrozo.myutillibrary.otherUtils.ToastFactory;
import com.calrozo.network.presetsDownloadManager.PresetDownloadState;
import com.calrozo.network.presetsDownloadManager.PresetFilesUtils;
import com.calrozo.network.presetsDownloadManager.PresetsDownloadManager;
import com.calrozo.subscriptions.purchases.BillingConstants;
import com.calrozo.subscriptions.subscriptions.Subscription;
import com.calrozo.ui.R;
import com.calrozo.ui.menuFragments.storeFragments.BaseStoreFragment;
import com.calrozo.ui.view.ArcView;
import com.calrozo.ui.view.VideoThumbWebImageView;
import com.calrozo.util.GoogleMediationAdsUtils;
import com.calrozo.util.PreferenceUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * TODO: turn into DialogFragment?
 */
public class PresetPreviewFragment extends BaseStoreFragment {

    /**
     * Argument key holding the id of the preset to show; onCreateView reads it with
     * getArguments().getInt, so the fragment must be created with arguments containing it.
     */
    public static final String PARAM_PRESET_ID = "PresetPreviewFragment_PARAM_PRESET_ID";
    /**
     * Saved-state key for mIsDownloadingPreset, so a download started before the fragment was
     * recreated can still open the preset on the next resume.
     */
    private static final String PARAM_IS_DOWNLOADING_PRESET = "PresetPreviewFragment_PARAM_IS_DOWNLOADING_PRESET";

    /**
     * Callback that openCurrentPreset invokes once the preset is on disk and ready to open.
     */
    public interface OnPresetDownloadedListener {
        void onPresetDownloaded(int presetId);
    }

    /**
     * Runs mUpdateUiRunnable. handlePause clears every pending callback with
     * removeCallbacksAndMessages(null), which ends the refresh loop.
     */
    Handler mHandler = new Handler();

    @Nullable
    OnPresetDownloadedListener mOnPresetDownloadedListener;
    /**
     * True while the download manager reports a state other than UNDEFINED for this preset, as
     * last sampled by updatePresetDownloadingState. It survives recreation through
     * onSaveInstanceState.
     */
    boolean mIsDownloadingPreset = false;

    public void setOnPresetDownloadedListener(OnPresetDownloadedListener mOnPresetDownloadedListener) {
        this.mOnPresetDownloadedListener = mOnPresetDownloadedListener;
    }

    // Fields changing behaviour depending on the way host activity appears
    boolean mIsPadsScreenMode = false;
    /**
     * Can be called before or after onCreateView. Before it, mClose is still null and onCreateView
     * applies the flag itself; after it, the close button is updated here. The flag also hides the
     * watch-ads button in setupBottomContainer and setupButtons.
     */
    public void setPadsScreenMode(boolean mIsPadsScreenMode) {
        this.mIsPadsScreenMode = mIsPadsScreenMode;
        if (mClose != null) {
            mClose.setVisibility(mIsPadsScreenMode ? View.GONE : View.VISIBLE);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //      Views
    ////////////////////////////////////////////////////////////////////////////////////////////////
    View mRoot;

    ScrollView mScrollingContainer;
    FrameLayout mBottomButtonsContainer;
    View mStretchingBottomSpacer;

    View mClose;

    // labels
    FrameLayout mNoVideoContainer;
    FrameLayout mVideoContainer;
    View mSponsored;
    View mPremium;

    // videoPreview
    VideoThumbWebImageView mYoutubePreview;
    View mVideoOverlay;
    View mPlayVideo;

    // basic information
    TextView mPresetName;
    TextView mPresetDescription;
    TextView mPresetDate;
    View mPresetDateContainer;


    ImageView mFavoriteButton;

    // audiPreview
    View mAudioPreviewContainer;
    ImageView mPlayAudio;
    ArcView mAudioPreviewProgressBar;
    View mAudioPreviewLoadingBar;

    /**
     * One player for the whole fragment, created with the instance and released in onDestroy.
     */
    MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Set when setDataSource throws. setupAudioPreview then keeps the audio container hidden on
     * every later setupUi call.
     */
    boolean mIsErrorLoadingAudioPreview = false;

    // bottom part: buttons, progress
    View mOpenContainer;
    View mGetContainer;
    View mDownloadingContainer;
    View mTryForFreeOrWatchAdsContainer;
    Button mOpen;
    ImageView mCancelDownload;

    View mDownloadProgressForeground;
    View mDownloadProgressBackground;
    TextView mDownloadProgressText;

    Button mGet;
    Button mTryForFree;
    Button mWatchAds;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //      Fields
    ////////////////////////////////////////////////////////////////////////////////////////////////
    PresetsDownloadManager mPresetsDownloadManager;
    /**
     * Looked up from PARAM_PRESET_ID in onCreateView. Almost every method reads it, so none of
     * them may run before that lookup.
     */
    Preset mPreset;
    @Nullable
    Subscription mActiveSubscription = null;

    /**
     * Text shown in the progress label while the preset waits in the download queue. It is read
     * once in onCreateView so the 16 ms loop does not look it up on every tick.
     */
    String mPresetDownloadIsInQueue;

    /**
     * Registered with the fragment lifecycle in onCreateView. It ties the download listener and
     * the refresh loop to the resume–pause window.
     */
    PresetPreviewLifecycleObserver mLifecycleObserver = new PresetPreviewLifecycleObserver();

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //      Base class methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void updateUi() {
        // The base class calls this to refresh, and every section is rebuilt from the current
        // preset and subscription.
        setupUi();
    }

    @Override
    protected void setErrorViewVisibility(boolean isReady) {
        // Shows the generic store error toast only when the argument is true; a false value does
        // nothing.
        if (isReady) {
            ToastFactory.makeText(getContext(),
                    getResources().getString(R.string.subscriptions_onboarding_store_genericError),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void setLoadingViewVisibility(boolean isReady) {
        //set visibility to progress bar here, if needed
    }

    @Override
    protected void setLoadedViewVisibility(boolean isReady) {
        //set visibility to views here, if needed
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //      Lifecycle methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPause() {
        super.onPause();

        // Pausing only while playing keeps the play icon and hidden progress arc in step with the
        // player when the fragment leaves the screen.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            handlePlaybackPaused();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the native player. The field is never replaced afterwards, so the player must not
        // be used after this point.
        mMediaPlayer.release();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the flag before the first ON_RESUME, which is where
            // handlePresetDownloadedWhileFragmentWasInactive reads it.
            mIsDownloadingPreset = savedInstanceState.getBoolean(PARAM_IS_DOWNLOADING_PRESET, false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PARAM_IS_DOWNLOADING_PRESET, mIsDownloadingPreset);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root gets no layout params from the container passed
        // in.
        mRoot =  inflater.inflate(R.layout.new_preset_preview, null);
        GoogleAnalyticsUtil.trackOpenPage(getActivity(), "Preview Preset");

        // The download manager is shared application-wide, so download state and progress outlive
        // this fragment.
        mPresetsDownloadManager = ((GenreApplication)getActivity().getApplication()).getPresetsDownloadManager();

        int presetId = getArguments().getInt(PARAM_PRESET_ID);
        mPreset = DataProvider.getPresetById(presetId);

        mVideoContainer = (FrameLayout) mRoot.findViewById(R.id.preset_preview_video_container);
        mNoVideoContainer = (FrameLayout) mRoot.findViewById(R.id.preset_preview_no_video_container);
        mVideoOverlay = mRoot.findViewById(R.id.preset_preview_overlay);
        // Posted so it runs after the first layout pass, when the video container has a real
        // height. The overlay is then pinned to that height.
        mVideoOverlay.post(() -> {
            // Fixing video container height here in order not to resize it if selected preview
            // type is video.
            mVideoOverlay.getLayoutParams().height = mVideoContainer.getHeight();
            mVideoOverlay.requestLayout();
        });

        mTryForFreeOrWatchAdsContainer = mRoot.findViewById(R.id.preset_preview_try_for_free_or_watch_ads);
        mGetContainer = mRoot.findViewById(R.id.preset_preview_get);
        mDownloadingContainer = mRoot.findViewById(R.id.preset_preview_download);
        mDownloadProgressForeground = mRoot.findViewById(R.id.preset_preview_download_progress_foreground);
        mDownloadProgressBackground = mRoot.findViewById(R.id.preset_preview_download_progress_background);
        mDownloadProgressText = (TextView) mRoot.findViewById(R.id.preset_preview_download_progress_text);

        mScrollingContainer = (ScrollView) mRoot.findViewById(R.id.preset_preview_scrolling_container);
        mBottomButtonsContainer = (FrameLayout) mRoot.findViewById(R.id.preset_preview_bottom_buttons_container);
        mStretchingBottomSpacer = mRoot.findViewById(R.id.preset_preview_stretching_bottom_spacer);

        mClose = mRoot.findViewById(R.id.preset_preview_close);
        mOpenContainer = mRoot.findViewById(R.id.preset_preview_open);

        mClose.setOnClickListener(view -> {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        );
        // Applies a mode set through setPadsScreenMode before the view existed.
        mClose.setVisibility(mIsPadsScreenMode ? View.GONE : View.VISIBLE);

        mSponsored = mRoot.findViewById(R.id.preset_preview_sponsored);
        mPremium = mRoot.findViewById(R.id.preset_preview_premium);
        mCancelDownload = (ImageView)mRoot.findViewById(R.id.preset_preview_cancel_download);

        mYoutubePreview = (VideoThumbWebImageView) mRoot.findViewById(R.id.preset_preview_video);
        mPresetName = (TextView) mRoot.findViewById(R.id.preset_preview_name);
        mPresetDescription = (TextView) mRoot.findViewById(R.id.preset_preview_description);
        mFavoriteButton = (ImageView) mRoot.findViewById(R.id.preset_preview_favorite);
        mTryForFree = (Button) mRoot.findViewById(R.id.preset_preview_try_for_free);
        mWatchAds = (Button) mRoot.findViewById(R.id.preset_preview_watch_ads);
        mGet = (Button) mRoot.findViewById(R.id.preset_preview_get_button);
        mOpen = (Button) mRoot.findViewById(R.id.preset_preview_open_button);
        mPresetDate = (TextView) mRoot.findViewById(R.id.preset_preview_date);
        mPresetDateContainer = mRoot.findViewById(R.id.preset_preview_date_container);
        mPlayVideo = mRoot.findViewById(R.id.preset_preview_play_video);
        mPlayAudio = (ImageView) mRoot.findViewById(R.id.preset_preview_play_audio_preview);

        mAudioPreviewContainer = mRoot.findViewById(R.id.preset_preview_audio_preview);
        mAudioPreviewProgressBar = (ArcView) mRoot.findViewById(R.id.preset_preview_audio_preview_progress_bar);
        mAudioPreviewLoadingBar = mRoot.findViewById(R.id.preset_preview_audio_preview_loading_bar);
        // Colours the audio progress arc and sets its stroke width. The arc starts at an angle of
        // 0, so nothing is drawn before playback moves it.
        mAudioPreviewProgressBar.setPaintParams(
                getResources().getColor(R.color.new_app_main),
                getResources().getDimensionPixelSize(R.dimen.space_x1by4));
        mAudioPreviewProgressBar.setStartAngle(-90);
        mAudioPreviewProgressBar.setAngle(0);

        // Must run before setupUi. A failed data source sets mIsErrorLoadingAudioPreview, and
        // setupAudioPreview reads that flag to hide the container.
        setupAudioPreviewMediaPlayer();

        ////////////////////////////////////////////////////////////////////////////////////////////////
        //          Setup video start
        ////////////////////////////////////////////////////////////////////////////////////////////////

        setupVideoPreviewButton();


        mPresetDownloadIsInQueue = getString(R.string.preset_download_inQueue);

        // The bottom-button layout can only be chosen once the scroll view has been measured, so
        // the choice is deferred to the first pre-draw.
        mRoot.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);

        // Adding the observer while the fragment is already created still delivers ON_RESUME when
        // the fragment later resumes.
        getLifecycle().addObserver(mLifecycleObserver);

        setupUi();
        setupFavoriteButton();
        return mRoot;
    }

    private void setupAudioPreviewMediaPlayer() {
        // Presets without a sample leave the player untouched; setupAudioPreview hides the
        // container for them.
        if (!mPreset.hasAudioPreview()) {
            return;
        }

        // The play button and arc stay hidden until the player is prepared; the loading bar stays
        // visible until then.
        mPlayAudio.setVisibility(View.INVISIBLE);
        mAudioPreviewProgressBar.setVisibility(View.INVISIBLE);

        try {
            // Reset puts the player back in the idle state, where setDataSource is allowed.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mPreset.audioPreview);
        } catch (IOException e) {
            MyLog.e("Error loading audio preview for preset: " + mPreset.name + ": " + e.toString());
            mIsErrorLoadingAudioPreview = true;
            mAudioPreviewContainer.setVisibility(View.GONE);
            // The player has no data source, so it cannot be prepared
            return;
        }

        // Preparation is asynchronous, so the play button only appears once the listener fires.
        mMediaPlayer.setOnPreparedListener(ml -> {
            mAudioPreviewLoadingBar.setVisibility(View.GONE);
            mPlayAudio.setVisibility(View.VISIBLE);
        });
        // When the sample ends, the icon goes back to play and the arc is hidden, just as for a
        // manual pause.
        mMediaPlayer.setOnCompletionListener(mp -> handlePlaybackPaused());
        // Prepares without blocking the main thread; the prepared listener above finishes the
        // setup.
        mMediaPlayer.prepareAsync();
    }

    private void setupVideoPreviewButton() {
        // The click uses the preset's video id, which runYoutubeAction passes to the player app or
        // the browser.
        mPlayVideo.setOnClickListener(
                v -> runYoutubeAction(mPreset.videoPreview)
        );
    }

    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener =
            new ViewTreeObserver.OnPreDrawListener() {
                // If we reached this point, its means that we're already attached to the windows.
                @Override
                public boolean onPreDraw() {

                    // Returning false while the height is still 0 cancels this draw pass and keeps
                    // the listener registered, so the check runs again on the next pass.
                    int contentHeight = mScrollingContainer.getHeight();
                    if (contentHeight == 0) {
                        return false;
                    }

                    // Removed once a real height exists, so the layout is chosen only once per
                    // view.
                    mRoot.getViewTreeObserver().removeOnPreDrawListener(this);

                    // 1. We will make a decision to make buttons container 'stick to screen bottom'
                    // or 'stick to content' based on predefined scroll container data:
                    if (willBottomButtonsContainerScroll()) {
                        makeButtonsStickToScreenBottom();
                    } else {
                        makeButtonsStickToContent();
                    }

                    // Return true because we're not skipping/canceling the current drawing pass.
                    return true;
                }
            };

    private boolean willBottomButtonsContainerScroll() {
        // The ScrollView's first child holds the content. For example, content 1400 px tall in an
        // 1100 px viewport scrolls, so this returns true.
        return getScrollingContainerContentHeight() > mScrollingContainer.getHeight();
    }

    private int getScrollingContainerContentHeight() {
        return mScrollingContainer.getChildAt(0).getHeight();
    }

    /**
     * Sets the scroll view to exactly the content height and clears its weight. Otherwise the
     * weight would stretch it to fill the parent and push the buttons to the bottom.
     */
    private void fixScrollingContainerHeight() {
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) mScrollingContainer.getLayoutParams();
        layoutParams.height = getScrollingContainerContentHeight();
        layoutParams.weight = 0;
        mScrollingContainer.requestLayout();
    }

    private void makeButtonsStickToContent() {
        fixScrollingContainerHeight();
        // With the scroll view shrunk to the content, the spacer becomes visible under it, below
        // the content.
        mStretchingBottomSpacer.setVisibility(View.VISIBLE);
    }

    private void makeButtonsStickToScreenBottom() {
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) mBottomButtonsContainer.getLayoutParams();
        // Clearing all four margins places the button container flush at the bottom when the
        // content scrolls behind it.
        layoutParams.setMargins(0, 0, 0, 0);
        mBottomButtonsContainer.requestLayout();
    }




    ////////////////////////////////////////////////////////////////////////////////////////////////
    //      Setup methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void setupUi() {
        MyLog.d("SetupUi is called for preset " + mPreset.name);

        // The subscription is read first because setupBottomContainer and isPresetOpen both branch
        // on mActiveSubscription.
        updateSubscription();
        setupSponsoredLabel();
        setupPremiumLabel();
        setupTexts();
        setupVideoContainer();
        setupBottomContainer();
        // Runs after setupBottomContainer, so for a sponsored preset outside pads mode it shows
        // the watch-ads button again.
        setupButtons();
        setupAudioPreview();
    }

    private void updateSubscription() {
        mActiveSubscription = ((GenreApplication)getActivity().getApplication())
                .getSubscriptionsRepository().getActiveSubscription();
    }

    private void setupSponsoredLabel() {
        if (mPreset.isSponsored()) {
            mSponsored.setVisibility(View.VISIBLE);
        } else {
            mSponsored.setVisibility(View.GONE);
        }
    }

    private void setupPremiumLabel() {
        if (mPreset.isPremium()) {
            mPremium.setVisibility(View.VISIBLE);
        } else {
            mPremium.setVisibility(View.GONE);
        }
    }

    private void setupTexts() {
        mYoutubePreview.setImageUrl(getYoutubeVideoPreviewString());
        mPresetName.setText(mPreset.name);
        mPresetDescription.setText(mPreset.getDescription());

        if (mPreset.releaseDate != null && !mPreset.releaseDate.isEmpty()) {
            // releaseDate holds seconds as a decimal string. For example, "1500000000" is
            // multiplied by 1000 to get 1500000000000 ms, the unit Date expects.
            Date date = new java.util.Date(Long.parseLong(mPreset.releaseDate) * 1000L);

            // Formatted in the device's locale with the medium date style.
            DateFormat dateFormatShort = DateFormat.getDateInstance(DateFormat.MEDIUM);
            mPresetDate.setText(dateFormatShort.format(date));
        } else {
            // An absent or empty release date hides the whole date row, not just the text.
            mPresetDateContainer.setVisibility(View.GONE);
        }
    }

    private void setupVideoContainer() {
        // Exactly one of the two containers is visible, chosen by whether the preset has a video
        // preview.
        mVideoContainer.setVisibility(mPreset.hasVideoPreview() ? View.VISIBLE : View.GONE);
        mNoVideoContainer.setVisibility(mPreset.hasVideoPreview() ? View.GONE : View.VISIBLE);
    }

    final void setupBottomContainer() {
        // In pads mode the watch-ads button is hidden before any branch below runs.
        if (mIsPadsScreenMode) {
            mWatchAds.setVisibility(View.GONE);
        }

        // Each area is hidden first, then exactly one is shown. This keeps repeated calls from
        // listeners and resume from leaving two areas visible.
        mDownloadingContainer.setVisibility(View.GONE);
        mGetContainer.setVisibility(View.GONE);
        mTryForFreeOrWatchAdsContainer.setVisibility(View.GONE);
        mOpenContainer.setVisibility(View.GONE);

        // 1. Preset is open if it is not sponsored nor premium
        // or if We have active subscription
        if (isPresetOpen()) {
            mOpenContainer.setVisibility(View.VISIBLE);
            return;
        }

        // 2. Preset is in downloading status
        if (mPresetsDownloadManager.getDownloadState(mPreset.id) != PresetDownloadState.UNDEFINED) {
            mDownloadingContainer.setVisibility(View.VISIBLE);
            return;
        }

        // 3. Preset is not downloaded yet an is not open
        if ((mPreset.isSponsored() || mPreset.isPremium()) && (mActiveSubscription == null)) {
            // All unlockable for subscribed users presets, if subscription is NOT active,
            // should be either watched for ads or subscribed for a week to get
            mTryForFreeOrWatchAdsContainer.setVisibility(View.VISIBLE);

            if (mPreset.isPremium()) {
                mWatchAds.setVisibility(View.GONE);
            }

        } else {
            // All other presets should be downloaded
            mGetContainer.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPresetOpen() {
        // sponsored/premium and locked: return false

        if ((mPreset.isPremium() || mPreset.isSponsored()) && (mActiveSubscription == null)) {
            return false;
        }

        // sponsored/premium and NOT locked: return false if NOT downloaded
        // usual presets: return false if NOT downloaded

        return PresetFilesUtils.isPresetDownloaded(getContext(), mPreset);
    }

    private void setupButtons() {
        if (mPreset.isSponsored()) {
            // Sponsored presets offer both an ad and a trial, but the ad is hidden in pads mode.
            mWatchAds.setVisibility(mIsPadsScreenMode ? View.GONE : View.VISIBLE);
            mTryForFree.setVisibility(View.VISIBLE);
        }

        if (mPreset.isPremium()) {
            // Checked after the sponsored case. A preset that is both sponsored and premium ends
            // with watch-ads hidden.
            mWatchAds.setVisibility(View.GONE);
            mTryForFree.setVisibility(View.VISIBLE);
        }

        // SponsoredAdCompleteAction receives this fragment, so it can react when the ad finishes.
        mWatchAds.setOnClickListener(view -> GoogleMediationAdsUtils.getInstance()
                .showSponsoredAd(mPreset, new SponsoredAdCompleteAction(this))
        );

        mGet.setOnClickListener(view -> {
            // Queues the download, switches the bottom area to the downloading state, then samples
            // the state into mIsDownloadingPreset so a completion missed while paused is caught on
            // resume.
            mPresetsDownloadManager.download(mPreset);
            setupBottomContainer();
            updatePresetDownloadingState();
        });

        mTryForFree.setOnClickListener(view -> {
            if (getActivity() != null) {
                // Starts a subscription purchase for the weekly product. Nothing happens if the
                // fragment is detached.
                getPurchasesRepository().purchaseSubscription(getActivity(), BillingConstants.SKU_ID_WEEK);
            }
        });

        mOpen.setOnClickListener(view -> {
            openCurrentPreset();
        });

        mCancelDownload.setOnClickListener(view -> {
            // Cancels in the manager first, so the next two calls see the state as UNDEFINED, show
            // the previous buttons and clear the flag.
            mPresetsDownloadManager.cancelDownload(mPreset.id);
            setupBottomContainer();
            updatePresetDownloadingState();
        });

        // TODO: add alpha to all buttons

    }

    private void setupAudioPreview() {
        // Only hides the container. The click listener is still set and does nothing visible while
        // the container is hidden.
        if (!mPreset.hasAudioPreview() || mIsErrorLoadingAudioPreview) {
            mAudioPreviewContainer.setVisibility(View.GONE);
        }

        mPlayAudio.setOnClickListener(view -> {
            // Toggles on the player's own playing state, so the icon always follows the player
            // rather than a separate flag.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                handlePlaybackPaused();
            } else {
                mMediaPlayer.start();
                handlePlaybackStarted();
            }
        });
    }

    private void handlePlaybackStarted() {
        // The arc is shown only while playing; updateAudioPreviewProgressBar then grows it on each
        // tick.
        mPlayAudio.setImageResource(R.drawable.ic_round_pause_circle_filled);
        mAudioPreviewProgressBar.setVisibility(View.VISIBLE);
    }

    private void handlePlaybackPaused() {
        mPlayAudio.setImageResource(R.drawable.ic_round_play_circle_filled);
        mAudioPreviewProgressBar.setVisibility(View.INVISIBLE);
    }

    private String getYoutubeVideoPreviewString() {
        // Builds the thumbnail image address from the video id. With no video id the image is
        // hidden anyway by setupVideoContainer.
        return "http://img.youtube.com/vi/" + mPreset.videoPreview + "/hqdefault.jpg";
    }

    final void openCurrentPreset() {
        // Without a listener nothing happens, not even storing the current preset id.
        if (mOnPresetDownloadedListener != null) {
            // The preset is stored as current before the listener is told, so the host can read
            // the stored id in its callback.
            PreferenceUtil.setCurrentPresetId(getContext(), mPreset.id);
            mOnPresetDownloadedListener.onPresetDownloaded(mPreset.id);
        }
    }

    public class PresetPreviewLifecycleObserver implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void handleResume() {
            // Rebuilt on every resume because a download may have finished or failed while the
            // listener was detached.
            setupBottomContainer();
            mPresetsDownloadManager.addOnPresetDownloadListener(mOnPresetDownloadEventListener);
            handlePresetDownloadedWhileFragmentWasInactive();
            // Calling run directly draws the first frame at once, and run then posts itself every
            // 16 ms until handlePause clears the handler.
            mUpdateUiRunnable.run();
        }

        /**
         * Runs if base activity is being hidden.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void handlePause() {
            // Do the cleanup work here
            mPresetsDownloadManager.removeOnPresetDownloadListener(mOnPresetDownloadEventListener);
            // Passing null removes every pending callback and message, which stops the refresh
            // loop.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Case: if we open this fragment when preset download is already in progress,
     * it will be replaced with PresetPreviewFragment, and when complete,
     * it will not notify anyone about it.
     *
     * Sets result of mOnPresetDownloadedListener in order to navigate
     * from Store to ModesFragment.
     */
    private void handlePresetDownloadedWhileFragmentWasInactive() {
        // The flag is set only by updatePresetDownloadingState or restored state, so presets never
        // downloaded from here are skipped.
        if (!mIsDownloadingPreset) {
            return;
        }

        if (PresetFilesUtils.isPresetDownloaded(getContext(), mPreset)) {
            // Cleared before opening so a later resume does not open the preset a second time.
            mIsDownloadingPreset = false;
            openCurrentPreset();
        }
    }

    final void updatePresetDownloadingState() {
        mIsDownloadingPreset = isDownloadingPreset();
    }

    private boolean isDownloadingPreset() {
        // Any state other than UNDEFINED, whether queued, downloading or unzipping, counts as
        // downloading.
        return (mPresetsDownloadManager.getDownloadState(mPreset.id) != PresetDownloadState.UNDEFINED);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //      Preset download process (within fragment)
    ////////////////////////////////////////////////////////////////////////////////////////////////
    PresetsDownloadManager.OnPresetDownloadEventListener mOnPresetDownloadEventListener =
            new PresetsDownloadManager.OnPresetDownloadEventListener() {
                @Override
                public void onPresetDownloadCompleted(int presetId) {
                    // The manager reports every preset, so the bottom area is refreshed for any
                    // id, but only this preset's own completion opens it.
                    setupBottomContainer();
                    if (presetId == mPreset.id) {
                        openCurrentPreset();
                    }
                    // Sampled after opening, so the flag drops once the manager no longer tracks
                    // this preset.
                    updatePresetDownloadingState();
                }
                @Override
                public void onPresetDownloadFailed(int presetId, String message) {
                    setupBottomContainer();
                    // Shows the manager's failure message as given, after the bottom area has
                    // fallen back to its non-downloading state.
                    ToastFactory.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    updatePresetDownloadingState();
                }
            };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //      Progress updates through Runnable and Handler
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void updateAudioPreviewProgressBar() {
        // Skipped when paused or finished, so the arc keeps its last angle.
        if (!mMediaPlayer.isPlaying()) {
            return;
        }

        // Example: position 15000 ms of a 60000 ms sample gives 0.25, which becomes a 90 degree
        // arc.
        float progress = (float)mMediaPlayer.getCurrentPosition() / (float)mMediaPlayer.getDuration();
        int progressAngle = (int)(360.0f * progress);

        mAudioPreviewProgressBar.setAngle(progressAngle);
        mAudioPreviewProgressBar.invalidate();
    }

    private void updateDownloadProgressBar() {
        // Called every 16 ms while resumed. It changes views only in the states below, so other
        // states leave the last drawn progress.
        int state = mPresetsDownloadManager.getDownloadState(mPreset.id);

        // 2 and 3: download or unpacking in progress
        if ((state == PresetDownloadState.DOWNLOADING)
            ||(state == PresetDownloadState.UNZIPPING)) {
            // Progress is a percentage scaled to the background bar width. For example, 40 on a
            // 500 px bar gives a 200 px foreground.
            int progressWidth = (int)((float)mPresetsDownloadManager.getDownloadProgress() / 100.0f
                                        * mDownloadProgressBackground.getWidth());
            (mDownloadProgressForeground).getLayoutParams().width = progressWidth;
            mDownloadProgressForeground.requestLayout();

            mDownloadProgressText.setText(mPresetsDownloadManager.getDownloadProgress() + "%");
        }

        // 1: waiting in the download queue
        if (state == PresetDownloadState.IN_QUEUE) {
            // Queued presets show the cached queue text in place of a percentage.
            mDownloadProgressText.setText(mPresetDownloadIsInQueue);
        }
    }

    Runnable mUpdateUiRunnable = new Runnable() {
        @Override
        public void run() {
            // 1. Download progress
            updateDownloadProgressBar();

            // 2. Audio preview progress
            updateAudioPreviewProgressBar();

            // mHandler removeCallbacksAndMessages will remove this callback after return,
            // no need to worry about posting it multiple times:
            mHandler.postDelayed(this, 16L);
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //      Youtube actions
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void runYoutubeAction(final String videoId) {
        // Records the video as used before either way of playing it is tried.
        PreferenceUtil.setVideoUsed(getActivity(), videoId);
        // The standalone player needs a compatible YouTube app; without one, the video goes
        // straight to the browser.
        if (YouTubeIntents.canResolvePlayVideoIntent(getActivity())) {
            // Plays the given video id from 0 ms, without autoplay, in lightbox mode, using the
            // app's key string.
            Intent videoIntent = YouTubeStandalonePlayer.createVideoIntent(
                    getActivity(),
                    getString(R.string.pref_youtube_key),
                    videoId,
                    0,
                    false,
                    true);
            try {
                getActivity().startActivity(videoIntent);
            } catch (ActivityNotFoundException e) {
                // The check above can pass while the start still fails, so the browser is also the
                // fallback here.
                runYoutubeActionInBrowser(videoId);
            }
        } else {
            runYoutubeActionInBrowser(videoId);
        }
    }

    private void runYoutubeActionInBrowser(final String videoId) {
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // The video id is placed into the URL format string resource.
        browserIntent.setData(Uri.parse(getString(R.string.pref_youtube_video_play_url, videoId)));
        try{
            // Any failure, including having no browser, is only printed, so the tap silently does
            // nothing.
            getActivity().startActivity(browserIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //      Favorite section
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void setupFavoriteButton() {
        // The favourites manager keys presets by the string form of the id.
        final String str_id = "" + mPreset.id;
        // The icon reflects whether the preset is stored as a favourite.
        if (FavouritePresetsManager.isPresetFavourite(str_id)) {
            mFavoriteButton.setImageResource(R.drawable.icon_fav_active);
        } else {
            mFavoriteButton.setImageResource(R.drawable.icon_fav_normal);
        }

        // Toggles the stored state, then calls this method again to refresh the icon and set a new
        // listener.
        mFavoriteButton.setOnClickListener(view -> {
            if (!FavouritePresetsManager.isPresetFavourite(str_id)) {
                FavouritePresetsManager.addPresetToFavourites(getContext(), str_id);
            } else {
                FavouritePresetsManager.removePresetFromFavourites(getContext(), str_id);
            }
            setupFavoriteButton();
        });
    }

}
