/*
 * Hosts the onboarding flow: a paging view of scenes, a row of indicator circles, Next and Skip
 * buttons, and a hidden close toolbar, all inside a cover flipper whose second child is shown when
 * onboarding ends. Callers add scenes with the create methods, which also rebuild the circles, and
 * then call startOnboarding. Page switches move the selected circle and log screen names. The
 * completion sentinel, Skip, or a sign-in tap all lead to transitToApplication, which animates to
 * the second cover child and notifies the completion listener when the incoming animation ends.
 */
package com.calrozo.onboardinglibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;

public class OnboardingView extends FrameLayout {
    FrameLayout mRootView;

    private CirclesView mCirclesView;

    private ViewFlipper mCoverViewFlipper;
    private OnboardingViewFlipper mViewFlipper;

    private OnOnboardingCompletedListener mOnOnboardingCompletedListener;

    private TextView mButtonNext;
    private TextView mButtonSkip;

    private Toolbar mToolbar;
    private View mToolbarTopMargin;

    /**
     * Number of scenes added so far; each create method increments it and rebuilds the circles to
     * match.
     */
    private int mScenesCount = 0;

    /**
     * A single VideoView, created lazily by the first video scene and shared by all video scenes;
     * each scene moves it into its own container before playing.
     */
    private VideoView mVideoView;

    /**
     * Only transitToApplication sets this, and nothing clears it, so from then on Next and Skip
     * are ignored, for example during the exit animation.
     */
    private boolean mIsOnboardingDone = false;
    private boolean mAllowLogScreenNamesToAnalytics = true;

    private View.OnClickListener mOnSignInButtonClickListener;

    public OnboardingView(Context context) {
        super(context);
        initLayout(context);
    }

    public OnboardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public OnboardingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OnboardingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    /**
     * Must be called before createSignInScene, because that method hands the wrapped listener to
     * the scene when it creates it. The wrapper runs the caller's listener and then ends
     * onboarding.
     */
    public void setOnSignInButtonClickListener(final View.OnClickListener onSignInButtonClickListener) {
        mOnSignInButtonClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignInButtonClickListener.onClick(view);
                transitToApplication();
            }
        };
    }

    private void initLayout(Context context){
        mRootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.onboarding_container_view, null);
        addView(mRootView);

        mCoverViewFlipper = (ViewFlipper) mRootView.findViewById(R.id.onboarding_cover_view_flipper);

        mViewFlipper = (OnboardingViewFlipper) mRootView.findViewById(R.id.view_flipper);
        mViewFlipper.setOnSwitchSceneListener(new OnSwitchSceneListener() {
            @Override
            public void onSwitchScene(int newDisplayedChild) {
                // ONBOARDING_COMPLETED is a sentinel rather than a scene index, so it is checked
                // before the value is used to select a circle.
                if (newDisplayedChild == OnboardingViewFlipper.ONBOARDING_COMPLETED){
                    transitToApplication();
                } else {
                    if (mAllowLogScreenNamesToAnalytics) {
                        GoogleAnalyticsUtil.trackOpenPage(getContext(),
                                OnboardingViewFlipper.getScreenName(newDisplayedChild));
                    }
                    mCirclesView.selectCircle(newDisplayedChild);
                }
            }
        });

        mCirclesView = (CirclesView) mRootView.findViewById(R.id.circles_view);

        mButtonNext = (TextView)mRootView.findViewById(R.id.button_next);
        mButtonNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mIsOnboardingDone) return;

                if (mAllowLogScreenNamesToAnalytics) {
                    // Logs the page being left, read before the switch happens.
                    GoogleAnalyticsUtil.trackOnboardingShowNextScreen(getContext(),
                            mViewFlipper.getCurrentScreenName());
                }

                mViewFlipper.switchToNextScreen(true);
            }
        });

        mButtonSkip = (TextView)mRootView.findViewById(R.id.button_skip);
        mButtonSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsOnboardingDone) return;

                if (mAllowLogScreenNamesToAnalytics) {
                    GoogleAnalyticsUtil.trackOnboardingSkipScreen(getContext(),
                            mViewFlipper.getCurrentScreenName());
                }

                transitToApplication();
            }
        });
        mButtonSkip.setVisibility(View.INVISIBLE);

        mToolbar = (Toolbar) mRootView.findViewById(R.id.onboarding_toolbar);
        // The toolbar and its spacer start hidden; allowCloseButton reveals both.
        mToolbar.setVisibility(View.GONE);
        mToolbarTopMargin = findViewById(R.id.onboarding_toolbar_top_margin);
        mToolbarTopMargin.setVisibility(View.GONE);
    }


    /**
     * The switch listener logs only pages reached by switching, so the first page, index 0, is
     * logged here. The same flag also controls the button and switch logging.
     */
    public void startOnboarding(boolean onboardingAllowLoggingScreenNamesToAnalytics){
        mAllowLogScreenNamesToAnalytics = onboardingAllowLoggingScreenNamesToAnalytics;

        if (mAllowLogScreenNamesToAnalytics) {
            GoogleAnalyticsUtil.trackOpenPage(getContext(), OnboardingViewFlipper.getScreenName(0));
        }

        mViewFlipper.setAllowLogScreenNamesToAnalytics(onboardingAllowLoggingScreenNamesToAnalytics);
    }

    /**
     * Every create method follows the same steps: count the scene, rebuild all circles for the new
     * total and select the first, then hand the scene to the flipper. Adding four scenes therefore
     * builds rows of one, two, three and four circles.
     */
    public void createImageScene(Context context,
                                 String titleText, String descriptionText, int imageSrcId, @Nullable ImageView.ScaleType scaleType){

        mScenesCount++;

        mCirclesView.initLayout(context, mScenesCount);
        mCirclesView.selectCircle(0);

        OnboardingScene scene = new OnboardingScene(context, titleText, descriptionText, imageSrcId, scaleType);
        mViewFlipper.addScene(scene);
    }

    public void createYoutubeScene(Activity activity,
                                 String titleText, String descriptionText, String videoIdYoutube, String youtubeApiKey,
                                 String youtubeNoAppMessage, int imageSrcId, @Nullable ImageView.ScaleType scaleType){

        mScenesCount++;

        mCirclesView.initLayout(activity, mScenesCount);
        mCirclesView.selectCircle(0);

        OnboardingScene scene = new OnboardingScene(activity, titleText, descriptionText,
                videoIdYoutube, youtubeApiKey, youtubeNoAppMessage, imageSrcId, scaleType);
        mViewFlipper.addScene(scene);
    }

    public void createVideoScene(Context context, String titleText, String descriptionText, String videoPath, int videoPreviewImageId){
        // The tap-to-enable-sound control is shown by default.
        createVideoScene(context, titleText, descriptionText, videoPath, videoPreviewImageId, true);
    }

    public void createVideoScene(Context context,
                                 String titleText, String descriptionText, String videoPath, int videoPreviewImageId,
                                 boolean showTapToEnableSound){

        mScenesCount++;

        mCirclesView.initLayout(context, mScenesCount);
        mCirclesView.selectCircle(0);

        // The VideoView is bound to the context of the first video scene created.
        if (mVideoView == null){
            mVideoView = new VideoView(context);
        }

        OnboardingScene scene = new OnboardingScene(context, titleText, descriptionText, videoPath, videoPreviewImageId, mVideoView, showTapToEnableSound);
        mViewFlipper.addScene(scene);
    }

    public void createSignInScene(Context context, String titleText, int imageSrcId){

        mScenesCount++;

        mCirclesView.initLayout(context, mScenesCount);
        mCirclesView.selectCircle(0);
        // This passes null if setOnSignInButtonClickListener has not been called yet.
        OnboardingScene scene = new OnboardingScene(context, titleText, imageSrcId, mOnSignInButtonClickListener);
        mViewFlipper.addScene(scene);
    }

    public void setOnOnboardingCompletedListener(OnOnboardingCompletedListener onboardingCompletedListener) {
        mOnOnboardingCompletedListener = onboardingCompletedListener;
    }

    /**
     * Marks onboarding done, resets every scene, and then animates the cover flipper to its second
     * child.
     */
    public void transitToApplication(){
        mIsOnboardingDone = true;
        mViewFlipper.resetAllScenes();

        int resIdIn = R.anim.go_to_next_scene_in;
        int resIdOut = R.anim.go_to_next_scene_out;

        Animation inAnim = AnimationUtils.loadAnimation(getContext(), resIdIn);
        Animation outAnim = AnimationUtils.loadAnimation(getContext(), resIdOut);

        mCoverViewFlipper.setInAnimation(inAnim);
        mCoverViewFlipper.setOutAnimation(outAnim);

        mCoverViewFlipper.setDisplayedChild(1);
        ScenesAnimationListener scenesAnimationListener = new ScenesAnimationListener();
        scenesAnimationListener.setNewDisplayedChild(1);
        mCoverViewFlipper.getInAnimation().setAnimationListener(scenesAnimationListener);
        mCoverViewFlipper.getOutAnimation().setAnimationListener(scenesAnimationListener);
    }

    class ScenesAnimationListener implements Animation.AnimationListener{
        private int newDisplayedChild = 0;

        public void setNewDisplayedChild(int newDisplayedChild) {
            this.newDisplayedChild = newDisplayedChild;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The same listener is attached to both animations, but only the end of the incoming
            // one fires the callback, so it fires once per transition.
            if (animation == mCoverViewFlipper.getInAnimation() && mOnOnboardingCompletedListener != null){
                mOnOnboardingCompletedListener.onOnboardingCompleted();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Shows the toolbar and its top spacer and routes the navigation button to the given listener.
     */
    public void allowCloseButton(OnClickListener toolbarClickListener){
        mToolbar.setVisibility(View.VISIBLE);
        mToolbarTopMargin.setVisibility(View.VISIBLE);
        mToolbar.setNavigationOnClickListener(toolbarClickListener);
    }
}
