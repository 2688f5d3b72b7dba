/*
 * Counts how many pads are held and passes presses to a LightShowTimer, which owns all animation
 * and fade state; views read fade and per-pad state back through the getters. A press during a
 * running animation only blocks the background fade-in and does not restart the show.
 */
package com.calrozo.ui.lightShow;

import android.content.Context;

public class LightShowAnimator {
    /**
     * Fade-in is re-enabled only when every press has been matched by a release and the count
     * reaches exactly zero.
     */
    private int mPressedPadCounter;

    private LightShowTimer mTimer;

    public LightShowAnimator(Context context, Runnable repaintRunnable, int totalPads){
        mTimer = new LightShowTimer(context, repaintRunnable, totalPads);
        mPressedPadCounter = 0;
    }

    public void padPressed(int padIndex){
        padPressed(padIndex, false);
    }

    public void padPressed(int padIndex, boolean isSingleColorAnimation){
        mPressedPadCounter ++;
        mTimer.forbidFadeIn();

        if(mTimer.isAnimationPlaying()){
            return;
        }

        mTimer.startAnimation(padIndex, isSingleColorAnimation);

    }

    public float getFadeState(){
        return mTimer.getFadeState();
    }

    public LightShowPadState getPadState(int padIndex){
        return mTimer.getPadState(padIndex);
    }

    public void padReleased(){
        mPressedPadCounter --;

        if(mPressedPadCounter == 0) {
            mTimer.allowFadeIn();
        }
    }

    public void recycle(){
        mTimer.recycle();
    }
}
