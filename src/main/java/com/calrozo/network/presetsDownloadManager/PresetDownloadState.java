/*
 * Integer codes for a preset's download state, running from 0 for undefined to 4 for error.
 */
package com.calrozo.network.presetsDownloadManager;

public class PresetDownloadState {

    public static final int UNDEFINED = 0;
    public static final int IN_QUEUE = 1;
    public static final int DOWNLOADING = 2;
    public static final int UNZIPPING = 3;
    public static final int ERROR = 4;
}
