/*
 * An Activity subclass that declares no behavior of its own.
 */
package com.calrozo.onboardinglibrary;

import android.app.Activity;

public class OnboardingSampleActivity extends Activity {
}
