/*
 * Subdirectory paths for getAppSubDir; null there selects the app's files directory itself.
 */
package com.calrozo.network.presetsDownloadManager;

public class DownloadManagerConstants {

    public static final String DIR_TEMP_PATH = "/temp/";
    public static final String DIR_DOWNLOAD_PATH = null;
}
