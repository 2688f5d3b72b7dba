/*
 * Per-pad highlight envelope computed from timestamps: an 80 ms rise, 40 ms fully lit and a 200 ms
 * fall, after which the pad marks itself as no longer animated. The timer restarts it for each
 * step and calls updateAlpha on every tick.
 */
package com.calrozo.ui.lightShow;

import android.graphics.LightingColorFilter;

public class LightShowPadState {
    public boolean isAnimated = false;
    public long animationStartTime = 0;
    public LightingColorFilter colorFilter = null;
    public float alpha = 0;

    public LightShowPadState(){}

    /**
     * alpha is left as is; the next updateAlpha sets it to 0 because isAnimated is now false.
     */
    public void reset(){
        isAnimated = false;
        animationStartTime = 0;
        colorFilter = null;
    }

    public void updateAlpha(long currentTime){
        //1. Normal to highlighted
        //2. Stay highlighted
        //3. Fade to normal

        if(!isAnimated){
            alpha = 0;
            return;
        }

        // With the current durations, alpha is 0.5 at 40 ms and 1 at 100 ms. At 220 ms, which is
        // 100 ms into the fall, it is 0.5 again, and past 320 ms the pad stops animating.
        long timeSinceStart = currentTime - animationStartTime;

        //1. Normal to highlighted stage
        if(timeSinceStart <= LightShowTimer.PAD_NORMAL_TO_HIGHLIGHT_DURATION_MS){
            alpha = ((float)timeSinceStart)/LightShowTimer.PAD_NORMAL_TO_HIGHLIGHT_DURATION_MS;
            return;
        }

        timeSinceStart = timeSinceStart - LightShowTimer.PAD_NORMAL_TO_HIGHLIGHT_DURATION_MS;

        //2. Stay highlighted stage
        if(timeSinceStart <= LightShowTimer.PAD_HIGHLIGHTED_TIME_MS){
            alpha = 1;
            return;
        }

        timeSinceStart = timeSinceStart - LightShowTimer.PAD_HIGHLIGHTED_TIME_MS;

        //3. Fade to normal stage
        if(timeSinceStart <= LightShowTimer.PAD_HIGHLIGHT_TO_NORMAL_DURATION_MS){
            float percent = ((float)timeSinceStart)/LightShowTimer.PAD_HIGHLIGHT_TO_NORMAL_DURATION_MS;
            alpha = 1 - percent;
            return;
        }

        isAnimated = false;
        alpha = 0;
    }
}
