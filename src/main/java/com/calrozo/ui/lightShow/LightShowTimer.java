/*
 * Runs the light-show clock as a Handler loop in which each tick advances the background fade,
 * updates every pad's highlight, launches the next sequence step and calls the repaint callback.
 * startAnimation resets the pads, picks a sequence and palette, and dims the background toward
 * 0.5. The fade back to full starts only when no animation is playing and the last release was at
 * least 200 ms ago with no press since. The tick reposts itself until fade-in completes with
 * nothing animating.
 */
package com.calrozo.ui.lightShow;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.os.Handler;
import android.os.SystemClock;

public class LightShowTimer {
    private static final boolean DEBUG = false;

    private static final float MIN_ALPHA_FRACTION = 0.5f;

    public static final int PAD_NORMAL_TO_HIGHLIGHT_DURATION_MS = 80;
    public static final int PAD_HIGHLIGHT_TO_NORMAL_DURATION_MS = 200;

    public static final int PAD_HIGHLIGHTED_TIME_MS = 40;

    /**
     * A step is launched on the first tick more than 80 ms after the previous one.
     */
    public static final int ANIMATION_STEP_LAUNCH_DELAY = 80;

    public static final int NORMAL_TO_FADE_DURATION_MS = 200;
    public static final int FADE_TO_NORMAL_DURATION_MS = 1000;

    public static final int LAST_PAD_RELEASE_TO_FADE_IN_DELAY_MS = 200;

    private Handler mHandler;
    private long mAnimationStartTime;
    private long mLastAnimationStepTime;

    private Context mContext;
    private LightShowPaletteProvider mPaletteProvider;
    private LightShowPadState[] mPadStates;
    private float mFadeAlpha = 1;
    private long mFadeStartTime;
    private boolean mAllowFadeIn = false;
    private boolean mIsFadeOffAnimationPlaying = false;
    private boolean mIsFadeInAnimationPlaying = false;
    private boolean mIsFadeInAnimationCompleted = false;
    /**
     * Rows of pad indices; every pad in a row lights at the same time with the same filter. Null
     * means no animation.
     */
    private int[][] mAnimationSequence = null;

    private boolean mIsAnimationPlaying = false;
    private int mAnimationStep = 0;

    private long mLastPadReleaseTime = 0;
    private boolean mAreAllPadsReleased = true;

    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();

            //Fade off animation update
            if (mIsFadeOffAnimationPlaying) {
                updateFadeOff(now);
            } else if (mIsFadeInAnimationPlaying) {
                updateFadeIn(now);
            } else {
                // Before any press, the release time is 0 and all pads count as released, so
                // fade-in arms on the first tick.
                if ((now - mLastPadReleaseTime) >= LAST_PAD_RELEASE_TO_FADE_IN_DELAY_MS) {
                    if(mAreAllPadsReleased) {
                        mAllowFadeIn = true;
                    }
                }
                if (mAllowFadeIn && !mIsAnimationPlaying) {
                    mIsFadeInAnimationPlaying = true;
                    mFadeStartTime = now;
                }
            }

            //Animation update
            if (mAnimationSequence != null) {
                updateAnimation(now);
                if (mIsAnimationPlaying) {
                    nextAnimationStep(now);
                }
            }

            mRepaintRunnable.run();

            // Stops rescheduling once the background is fully faded in and nothing is animating;
            // startAnimation restarts the loop.
            if (!mIsFadeInAnimationCompleted || mIsAnimationPlaying) {
                mHandler.post(this);
            }
        }
    };

    private Runnable mRepaintRunnable;


    public LightShowTimer(Context context, Runnable repaintRunnable, int totalPads) {
        mHandler = new Handler();
        mRepaintRunnable = repaintRunnable;
        mContext = context;
        mPadStates = new LightShowPadState[totalPads];
    }

    public void startAnimation(int padIndex){
        startAnimation(padIndex, false);
    }

    public void startAnimation(int padIndex, boolean forceSingleColor) {
        mAnimationStartTime = SystemClock.elapsedRealtime();
        // Zero makes the first tick launch step 0 at once, because elapsedRealtime is far past the
        // 80 ms gap.
        mLastAnimationStepTime = 0;
        mAnimationStep = 0;

        mPaletteProvider = new LightShowPaletteProvider(forceSingleColor);

        for (int i = 0; i < mPadStates.length; i++) {
            mPadStates[i] = new LightShowPadState();
            mPadStates[i].reset();
        }

        if(forceSingleColor){
            mAnimationSequence = LightShowAnimations.getAnimationSequenceForWelcomeAnimation();
        }else {
            mAnimationSequence = LightShowAnimations.getAnimationSequenceForPadIndex(padIndex);
        }

        mIsAnimationPlaying = mAnimationSequence != null;

        // From an idle background with fade-in armed, a fresh fade-off starts from 1; otherwise
        // dimming continues from the current alpha.
        if (!mIsFadeInAnimationPlaying
                && !mIsFadeOffAnimationPlaying
                && mAllowFadeIn) {
            mFadeStartTime = mAnimationStartTime;
            mAllowFadeIn = false;
            mFadeAlpha = 1;

            mIsFadeOffAnimationPlaying = true;
            mIsFadeInAnimationPlaying = false;
            mIsFadeInAnimationCompleted = false;
        } else {
            forceFadeOff(mAnimationStartTime);
        }

        // Clears any pending tick so only one update loop is ever queued; two loops would advance
        // everything twice as often.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(mUpdateRunnable);
    }

    private void updateAnimation(long currentTime) {
        for (int i = 0; i < mPadStates.length; i++) {
            mPadStates[i].updateAlpha(currentTime);
        }
    }

    private void nextAnimationStep(long currentTime) {
        if ((currentTime - mLastAnimationStepTime) <= ANIMATION_STEP_LAUNCH_DELAY) {
            return;
        }

        // After the last row, the show ends only once 320 ms (80+40+200) have passed since that
        // row was launched, so its pads finish fading.
        if (mAnimationStep == mAnimationSequence.length) {
            // wait until the last step's pads finish their full highlight cycle
            if ((currentTime - mLastAnimationStepTime) > PAD_NORMAL_TO_HIGHLIGHT_DURATION_MS + PAD_HIGHLIGHTED_TIME_MS + PAD_HIGHLIGHT_TO_NORMAL_DURATION_MS) {
                mIsAnimationPlaying = false;
            }
            return;
        }

        mLastAnimationStepTime = currentTime;

        int[] steps = mAnimationSequence[mAnimationStep];

        LightingColorFilter colorFilter = mPaletteProvider.getNextColorFilter();

        for (int i = 0; i < steps.length; i++) {
            // Resetting before setting means a pad that appears again in a later row restarts its
            // envelope from zero.
            mPadStates[steps[i]].reset();
            mPadStates[steps[i]].isAnimated = true;
            mPadStates[steps[i]].animationStartTime = currentTime;
            mPadStates[steps[i]].colorFilter = colorFilter;
        }

        mAnimationStep++;
    }


    private void updateFadeOff(long now) {
        // For example, at 100 ms the fraction is 0.5 and alpha is 1 - 0.5*0.5 = 0.75. Just past
        // 200 ms alpha drops below 0.5, is clamped, and the fade-off ends.
        float fraction = ((float) (now - mFadeStartTime)) / NORMAL_TO_FADE_DURATION_MS;

        mFadeAlpha = 1 - fraction * (1 - MIN_ALPHA_FRACTION);

        if (mFadeAlpha < MIN_ALPHA_FRACTION) {
            mFadeAlpha = MIN_ALPHA_FRACTION;
            mIsFadeOffAnimationPlaying = false;
        }
    }

    private void updateFadeIn(long now) {
        // For example, at 500 ms alpha is 0.5 + 0.5*0.5 = 0.75. Past 1000 ms it exceeds 1, is
        // clamped, and the fade-in is marked complete, which lets the loop stop.
        mFadeAlpha = MIN_ALPHA_FRACTION + ((float) (now - mFadeStartTime)) / FADE_TO_NORMAL_DURATION_MS * (1 - MIN_ALPHA_FRACTION);

        if (mFadeAlpha > 1) {
            mFadeAlpha = 1;
            mIsFadeInAnimationPlaying = false;
            mIsFadeInAnimationCompleted = true;
        }
    }

    private void forceFadeOff(long now) {
        if (mFadeAlpha == MIN_ALPHA_FRACTION) {
            return;
        }

        // fraction is how far alpha still sits above the minimum, from 0 to 1. For example, alpha
        // 0.8 gives 0.6 and a start time of now - 80; updateFadeOff then yields 1 - 0.4*0.5 = 0.8,
        // so there is no jump.
        float fraction = (mFadeAlpha - MIN_ALPHA_FRACTION) / (1 - MIN_ALPHA_FRACTION);

        // shift the start time so the fade off continues from the current alpha
        mFadeStartTime = now - (NORMAL_TO_FADE_DURATION_MS - ((int) (fraction * NORMAL_TO_FADE_DURATION_MS)));
        mIsFadeOffAnimationPlaying = true;
        mIsFadeInAnimationPlaying = false;
        mIsFadeInAnimationCompleted = false;
    }

    /**
     * Called when the last held pad is released; records the time from which the 200 ms fade-in
     * delay is counted.
     */
    public void allowFadeIn(){
        mLastPadReleaseTime = SystemClock.elapsedRealtime();
        mAreAllPadsReleased = true;
    }

    public void forbidFadeIn(){
        mAllowFadeIn = false;
        mAreAllPadsReleased = false;
    }

    public float getFadeState(){
        return mFadeAlpha;
    }

    public boolean isAnimationPlaying(){
        return mIsAnimationPlaying;
    }

    public LightShowPadState getPadState(int index){
        return mPadStates[index];
    }

    public void recycle(){
        mHandler.removeCallbacksAndMessages(null);
    }
}
