/*
 * Shows onboarding scenes one at a time and moves between them on horizontal swipes. addScene
 * registers each scene and adds its root view as a child, so scene indices and child indices
 * match. Touch events are fed to a gesture detector, whose scroll callback adds up the horizontal
 * distance and calls switchToNextScreen once per gesture. That method moves the scene counter,
 * resets every scene, sets slide animations, shows the child and notifies the listener. The
 * animation callbacks then prepare and start the current scene's video.
 */
package com.calrozo.onboardinglibrary;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.util.ArrayList;

public class OnboardingViewFlipper extends ViewFlipper{

    /**
     * Distance in pixels that the summed scroll must pass, in either direction, to change scene;
     * set in initLayout.
     */
    private float mGestureThreshold; // in pixels
    /**
     * Sum of distanceX over the current gesture; positive means the finger moved left.
     */
    private float mGestureLength; //How far user has swiped
    /**
     * Set by switchToNextScreen and cleared on each new touch, so one gesture changes scene at
     * most once.
     */
    private boolean mIsGestureDone;
    private OnSwitchSceneListener mOnSwitchSceneListener;
    /**
     * Kept in the same order as the child views added in addScene, so index i here is child i of
     * the flipper.
     */
    private ArrayList<OnboardingScene> mOnboardingScenes = new ArrayList<>();
    /**
     * Zero-based index into mOnboardingScenes. After the last scene it can stay equal to the list
     * size, which the animation callbacks guard against.
     */
    private int mCurrentScene = 0;

    private GestureDetectorCompat mGestureDetector;

    public static String SCREEN_1_NAME = "Onboarding Welcome";
    public static String SCREEN_2_NAME = "Onboarding With Video";
    public static String SCREEN_3_NAME = "Onboarding About Video and Tutorials";
    public static String SCREEN_4_NAME = "Onboarding About Presets";
    public static String SCREEN_5_NAME = "Onboarding Sign In";

    private boolean mAllowLogScreenNamesToAnalytics = true;
    public void setAllowLogScreenNamesToAnalytics(boolean mAllowLogScreenNamesToAnalytics) {
        this.mAllowLogScreenNamesToAnalytics = mAllowLogScreenNamesToAnalytics;
    }

    GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent event) {
            // A new touch starts a new gesture: clear the running distance and allow one more
            // switch.
            mGestureLength = 0;
            mIsGestureDone = false;
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector reports distanceX as the previous x minus the current x, so a
            // leftward drag adds. With a 60 px threshold, steps of 30 and then 40 sum to 70 and
            // switch forward. Any later steps in the same gesture do nothing.
            mGestureLength += distanceX;

            if (mGestureLength > mGestureThreshold && !mIsGestureDone) {
                switchToNextScreen(true);
            }

            // A rightward drag makes the sum negative. Once its size passes the threshold, it
            // switches back.
            if (-mGestureLength > mGestureThreshold && !mIsGestureDone) {
                switchToNextScreen(false);
            }

            return false;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocity) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public void onShowPress(MotionEvent event) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }
    };

    public String getCurrentScreenName() {
        return getScreenName(mCurrentScene);
    }

    /**
     * Maps a zero-based scene index from 0 to 4 onto the five static names. Any other index,
     * including -1 for completion, returns the fallback text.
     */
    public static String getScreenName(int screenNumber) {
        switch (screenNumber) {
            case 0: {
                return SCREEN_1_NAME;
            }
            case 1: {
                return SCREEN_2_NAME;
            }
            case 2: {
                return SCREEN_3_NAME;
            }
            case 3: {
                return SCREEN_4_NAME;
            }
            case 4: {
                return SCREEN_5_NAME;
            }
            default: {
                return "Onboarding UNKNOWN SCREEN WTF?";
            }
        }
    }

    public OnboardingViewFlipper(Context context) {
        super(context);
        initLayout(context);
    }
    public OnboardingViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }
    private void initLayout(Context context) {
        mGestureDetector = new GestureDetectorCompat(context, mOnGestureListener);
        // Threshold comes from Utils.dpToPx applied to 60.
        mGestureThreshold = Utils.dpToPx(context, 60);
    }

    public void setOnSwitchSceneListener(OnSwitchSceneListener onSwitchSceneListener) {
        this.mOnSwitchSceneListener = onSwitchSceneListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only observes the stream and returns false. Child views keep receiving every touch,
        // while the detector still sees each event.
        mGestureDetector.onTouchEvent(ev);

        return false;
    }

    public void addScene(OnboardingScene onboardingScene) {
        mOnboardingScenes.add(onboardingScene);
        this.addView(onboardingScene.getRootView());
    }

    public void resetAllScenes() {
        for (int i = 0; i < mOnboardingScenes.size(); i++) {
            mOnboardingScenes.get(i).resetVideoScene();
        }
    }

    /**
     * Value sent to the listener when the user swipes forward past the last scene.
     */
    static int ONBOARDING_COMPLETED = -1;

    /**
     * Precondition: a listener must be set before any switch, since it is called without a check.
     * Going forward from the last scene only reports ONBOARDING_COMPLETED. Going back from scene 0
     * clamps to 0 and returns, with no animation and no callback.
     */
    public void switchToNextScreen(boolean isForward) {
        mIsGestureDone = true;

        if (isForward) {
            mCurrentScene++;
        } else {
            mCurrentScene--;
        }

        if (mCurrentScene >= mOnboardingScenes.size()) {
            mOnSwitchSceneListener.onSwitchScene(ONBOARDING_COMPLETED);
            return;
        }

        if (mCurrentScene < 0) {
            mCurrentScene = 0;
            return;
        }

        // Every scene is reset before the new one is shown, not only the outgoing one.
        resetAllScenes();
        int inAnimationResourceID = R.anim.go_to_next_scene_in;
        int outAnimationResourceID = R.anim.go_to_next_scene_out;

        if (!isForward) {
            inAnimationResourceID = R.anim.go_to_prev_scene_out;
            outAnimationResourceID = R.anim.go_to_prev_scene_in;
        }

        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), inAnimationResourceID);
        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), outAnimationResourceID);

        this.setInAnimation(inAnimation);
        this.setOutAnimation(outAnimation);

        // Child index equals scene index because addScene adds views and scenes in the same order.
        this.setDisplayedChild(mCurrentScene);

        // One listener is shared by both the in and the out animation, so each callback can run
        // once per animation. The callbacks read mCurrentScene.
        ScenesAnimationListener animationListener = new ScenesAnimationListener();
        animationListener.setNewDisplayedChild(mCurrentScene);
        this.getInAnimation().setAnimationListener(animationListener);
        this.getOutAnimation().setAnimationListener(animationListener);

        mOnSwitchSceneListener.onSwitchScene(mCurrentScene);
    }

    class ScenesAnimationListener implements Animation.AnimationListener {
        private int newDisplayedChild = 0;

        public void setNewDisplayedChild(int displayedChild) {
            this.newDisplayedChild = displayedChild;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Guard for when the counter equals the list size after completion.
            if (mCurrentScene < mOnboardingScenes.size()) {
                mOnboardingScenes.get(mCurrentScene).prepareToShowVideoView();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mCurrentScene < mOnboardingScenes.size()) {
                mOnboardingScenes.get(mCurrentScene).startVideo();
            }
        }
        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
