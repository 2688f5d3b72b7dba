/*
 * Holds the log tag used by this package's log calls.
 */
package com.calrozo.sound;

public class Constants {
    //Global tag
    public static final String LDP_TAG = "DP24";
}
