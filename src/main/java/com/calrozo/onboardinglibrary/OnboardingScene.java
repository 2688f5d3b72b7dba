/*
 * Builds the view for one onboarding page and, for video pages, drives playback on a VideoView
 * that the caller shares between scenes. Each constructor inflates a layout through init and sets
 * up one kind of page: an image that opens a YouTube video, a sign-in page, a plain image page, or
 * a looping video. For video pages, prepareToShowVideoView sets up playback, startVideo marks the
 * page as shown, and resetVideoScene stops it again. The mute choice is static, so it carries over
 * between video pages.
 */
package com.calrozo.onboardinglibrary;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;
import com.calrozo.myutillibrary.otherUtils.YoutubeUtils;
import com.yelp.android.webimageview.WebImageView;

public class OnboardingScene {
    private FrameLayout mRootView;

    private WebImageView mImageView;
    private ImageView mYoutubePlayButton;
    private TextView mTitleText;
    private TextView mDescriptionText;

    private VideoView mVideoView;
    private MediaPlayer mVideoMediaPlayer;
    private FrameLayout mVideoViewContainer;
    private String mVideoPath;
    private ImageView mVideoImageView;
    /**
     * These two flags form a handshake: whichever of onPrepared and startVideo happens second
     * hides the preview image, so the still picture covers the video until it is both ready and
     * shown.
     */
    private boolean mIsVideoPrepared = false;
    private boolean mIsVideoStarted = false;
    /**
     * Video-only methods return early or do nothing when this is false, because only the video
     * constructor looks up the video views.
     */
    private boolean mIsVideoScene = false;
    private LinearLayout mTapToEnableSound;
    private TextView mSoundTextView;
    private ImageView mSountIconView;
    private static boolean mIsMediaPlayerMuted = false;

    /**
     * The play button is made non-clickable, so it only marks the image as tappable; the image's
     * own listener launches the video through YoutubeUtils.
     */
    public OnboardingScene(Activity activity, String titleText, String descriptionText,
                           final String youtubeVideoId, final String youtubeApiKey,
                           final String messageInstallYoutube, int imageSrcId, @Nullable ImageView.ScaleType scaleType){
        mIsVideoScene = false;
        init(activity, titleText, descriptionText);
        mImageView.setImageResource(imageSrcId);
        mImageView.setVisibility(View.VISIBLE);
        if (scaleType != null) {
            mImageView.setScaleType(scaleType);
        }

        mYoutubePlayButton.setVisibility(View.VISIBLE);
        mYoutubePlayButton.setClickable(false);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YoutubeUtils.tryPlayYoutubeVideo(activity, youtubeVideoId, youtubeApiKey, messageInstallYoutube);
            }
        });
    }

    /**
     * Passing a null description to init selects the sign-in layout, which has no description
     * view. The listener is called without a null check, so it must be non-null by the time the
     * button is tapped.
     */
    public OnboardingScene(Context context, String titleText, int imageSrcId,
                           final View.OnClickListener onSignInButtonClickListener){
        mIsVideoScene = false;
        init(context, titleText, null);
        mImageView.setImageResource(imageSrcId);
        mImageView.setVisibility(View.VISIBLE);

        mRootView.findViewById(R.id.onboarding_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignInButtonClickListener.onClick(view);
            }
        });
    }

    public OnboardingScene(Context context, String titleText, String descriptionText, int imageSrcId,
                           @Nullable ImageView.ScaleType scaleType){
        mIsVideoScene = false;
        init(context, titleText, descriptionText);
        mImageView.setImageResource(imageSrcId);
        mImageView.setVisibility(View.VISIBLE);
        if (scaleType != null) {
            mImageView.setScaleType(scaleType);
        }
    }

    /**
     * The shared VideoView is only stored here; prepareToShowVideoView moves it into this page's
     * container later.
     */
    public OnboardingScene(Context context, String titleText, String descriptionText, String videoPath,
                           int videoPreviewImageId, VideoView videoView, boolean showTapToEnableSound){
        mVideoView = videoView;
        mIsVideoScene = true;
        init(context, titleText, descriptionText);
        mVideoViewContainer = (FrameLayout) mRootView.findViewById(R.id.video_view_container);
        mVideoPath = videoPath;

        mVideoImageView = (ImageView) mRootView.findViewById(R.id.onboarding_video_image_view);
        mVideoImageView.setImageResource(videoPreviewImageId);

        mTapToEnableSound = (LinearLayout) mRootView.findViewById(R.id.tap_to_enable_sound);
        mSoundTextView = (TextView) mTapToEnableSound.findViewById(R.id.tap_to_enable_sound_text_view);
        mSountIconView = (ImageView) mTapToEnableSound.findViewById(R.id.icon_sound);

        if (showTapToEnableSound){
            mTapToEnableSound.setVisibility(View.VISIBLE);
        } else {
            mTapToEnableSound.setVisibility(View.GONE);
        }

        mVideoImageView.setVisibility(View.VISIBLE);
    }

    /**
     * A non-null description inflates the generic layout and fills its description view; a null
     * description inflates the sign-in layout and leaves mDescriptionText unset.
     */
    private void init(Context context, String titleText, @Nullable String descriptionText){
        if (descriptionText != null) {
            mRootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.onboarding_generic_layout, null);
        } else {
            mRootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.onboarding_sign_in_layout, null);
        }

        mTitleText = (TextView) mRootView.findViewById(R.id.onboarding_title_text);

        if (descriptionText != null) {
            mDescriptionText = (TextView) mRootView.findViewById(R.id.onboarding_description);
            mDescriptionText.setText(descriptionText);
        }
        mTitleText.setText(titleText);
        mImageView = (WebImageView) mRootView.findViewById(R.id.onboarding_image_view);
        mYoutubePlayButton = (ImageView) mRootView.findViewById(R.id.onboarding_youtube_video_play_button);
        mRootView.setOnTouchListener(mOnContainerTouchListener);
    }

    /**
     * Flips sound based on the static flag and reports the new state to analytics, where true
     * means sound on.
     */
    private View.OnClickListener mOnTapToEnableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mIsMediaPlayerMuted){
                unMuteVideoPlayer();
                GoogleAnalyticsUtil.trackOnboardingSoundChanged(view.getContext(), true);
            } else {
                muteVideoPlayer(true);
                GoogleAnalyticsUtil.trackOnboardingSoundChanged(view.getContext(), false);
            }
        }
    };

    /**
     * Reports every touch that reaches the root as handled, so the touch is not passed on to the
     * parent.
     */
    private View.OnTouchListener mOnContainerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };

    /**
     * With updateUI false, only the player volume drops, and the saved choice, label and icon stay
     * as they were. resetVideoScene relies on this so that leaving a page does not change the
     * user's sound choice. If there is no player yet, onPrepared applies the flag later.
     */
    private void muteVideoPlayer(boolean updateUI){
        if (!mIsVideoScene) return;

        if (updateUI) {
            mIsMediaPlayerMuted = true;
            mSoundTextView.setText(mRootView.getContext().getString(R.string.onboarding_button_enableSound));
            mSountIconView.setImageResource(R.drawable.icon_volume_disabled);
        }
        if (mVideoMediaPlayer != null) {
            // setVolume can throw IllegalStateException when the player is in an invalid state; in
            // that case the call simply has no effect.
            try {
                mVideoMediaPlayer.setVolume(0, 0);
            } catch (IllegalStateException exception){}
        }
    }

    private void unMuteVideoPlayer(){
        if (!mIsVideoScene) return;

        mIsMediaPlayerMuted = false;
        mSoundTextView.setText(mRootView.getContext().getString(R.string.onboarding_button_disableSound));
        mSountIconView.setImageResource(R.drawable.icon_volume_enabled);

        if (mVideoMediaPlayer != null) {
            mVideoMediaPlayer.setVolume(1, 1);
        }
    }

    /**
     * Drops the player reference last, so later mute calls from this scene no longer reach a
     * player that the shared view may reuse for another page.
     */
    public void resetVideoScene(){
        if (mIsVideoScene){
            muteVideoPlayer(false);
            showVideoPreviewImage();
            mVideoView.pause();
            mVideoMediaPlayer = null;
        }
    }

    public FrameLayout getRootView(){
        return mRootView;
    }

    public boolean isVideoScene() {
        return mIsVideoScene;
    }

    /**
     * Example: if startVideo runs first, started is true and prepared is false, so the preview
     * stays; when onPrepared fires, it sees started and hides the preview.
     */
    public void startVideo() {
        if (mIsVideoScene){
            if (mIsVideoPrepared){
                mVideoImageView.setVisibility(View.GONE);
            }
            mIsVideoStarted = true;
        }
    }

    public void showVideoPreviewImage(){
        if (!mIsVideoScene) return;

        mVideoImageView.setVisibility(View.VISIBLE);
        // Detaching the listener stops taps from toggling sound while only the still picture is
        // visible.
        mTapToEnableSound.setOnClickListener(null);
    }

    public void prepareToShowVideoView(){
        if (!mIsVideoScene) return;

        mIsVideoStarted = false;
        // Both flags are cleared so that a previous run cannot hide the preview early.
        mIsVideoPrepared = false;
        mVideoImageView.setVisibility(View.VISIBLE);
        // The shared VideoView may still sit in another page's container. A view can have only one
        // parent, so addView would throw unless the old parent is cleared first.
        if (mVideoView.getParent() != null) {
            ((FrameLayout) mVideoView.getParent()).removeAllViews();
        }
        mVideoViewContainer.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mVideoView.setVideoURI(Uri.parse(mVideoPath));

        // Seeks to the start on completion, so the video loops.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mVideoView.seekTo(0);
                mVideoView.start();
            }
        });
        mVideoView.start();

        // The player exists only once the video is prepared, so the reference is stored and the
        // static mute choice is applied here; muteVideoPlayer(true) also refreshes the label and
        // icon.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mVideoMediaPlayer = mediaPlayer;

                if (mIsMediaPlayerMuted) {
                    muteVideoPlayer(true);
                } else {
                    unMuteVideoPlayer();
                }

                if (mIsVideoStarted) {
                    mVideoImageView.setVisibility(View.GONE);
                }
                mVideoView.setVisibility(View.VISIBLE);

                mIsVideoPrepared = true;
            }
        });

        mTapToEnableSound.setOnClickListener(mOnTapToEnableClickListener);
    }
}
