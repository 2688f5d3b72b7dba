/*
 * Callback that OnboardingView invokes when its closing transition animation ends.
 */
package com.calrozo.onboardinglibrary;

public interface OnOnboardingCompletedListener {
    public void onOnboardingCompleted();
}
