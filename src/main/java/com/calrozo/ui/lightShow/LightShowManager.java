/*
 * Keeps two light-show flags for a screen, both false at first. Whether the welcome animation was
 * shown survives recreation through the saved-instance Bundle. Whether light shows are enabled is
 * not saved and is reloaded from preferences by updateSettings instead.
 */
package com.calrozo.ui.lightShow;

import android.content.Context;
import android.os.Bundle;

import com.calrozo.util.PreferenceUtil;

public class LightShowManager {
    /**
     * Bundle key: renaming it makes state saved under the old key read back as false.
     */
    private static final String PARAM_IS_WELCOME_ANIMATION_SHOWN = "PadsFragment_PARAM_IS_WELCOME_ANIMATION_SHOWN";

    private boolean mIsLightShowWelcomeShown;
    private boolean mIsLightShowEnabled;

    public LightShowManager(){
        mIsLightShowEnabled = false;
        mIsLightShowWelcomeShown = false;
    }

    public void setLightShowWelcomeShown(boolean isWelcomeAnimationShown){
        this.mIsLightShowWelcomeShown = isWelcomeAnimationShown;
    }

    public boolean isLightShowWelcomeShown(){
        return mIsLightShowWelcomeShown;
    }

    public boolean isLightShowEnabled(){
        return mIsLightShowEnabled;
    }

    public void setLightShowEnabled(boolean isLightShowEnabled){
        mIsLightShowEnabled = isLightShowEnabled;
    }

    public void updateSettings(Context context){
        // Overwrites any value set earlier through setLightShowEnabled.
        boolean isLightShowEnabled = PreferenceUtil.isLightShowEnabled(context);
        mIsLightShowEnabled = isLightShowEnabled;
    }

    public void onSaveInstanceState(Bundle outState){
        outState.putBoolean(PARAM_IS_WELCOME_ANIMATION_SHOWN, mIsLightShowWelcomeShown);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState){
        mIsLightShowWelcomeShown = savedInstanceState.getBoolean(PARAM_IS_WELCOME_ANIMATION_SHOWN, false);
    }
}
