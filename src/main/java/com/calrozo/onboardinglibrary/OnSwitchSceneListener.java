/*
 * Callback receiving the newly displayed scene index, or a completion sentinel.
 */
package com.calrozo.onboardinglibrary;

public interface OnSwitchSceneListener {
    public void onSwitchScene(int newDisplayedChild);
}
