package com.calrozo.myutillibrary.System;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calrozo.myutillibrary.otherUtils.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for using Android "cache" dirs: getCacheDir() or getExternalCacheDir()
 */

public class StorageBitmapCache {

    /**
     * formatUrl runs before the cacheDir null check, so a null uri throws NullPointerException
     * even when cacheDir is null.
     */
    public static boolean isBitmapInCache(File cacheDir, String uri) {
        uri = formatUrl(uri);

        if(cacheDir == null){
            return false;
        }

        File file = new File(cacheDir, uri);
        if(!isInsideDir(cacheDir, file)){
            return false;
        }

        return file.exists();
    }

    public static Bitmap getBitmapFromCache(File cacheDir, String uri) {

        uri = formatUrl(uri);

        if(cacheDir == null){
            return null;
        }

        File file = new File(cacheDir, uri);
        if(!isInsideDir(cacheDir, file)){
            return null;
        }
        if(!file.exists()){
            return null;
        }

        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Picks a power-of-two inSampleSize. For a 2000x1000 image with minimums 300x200, the halves
     * are 1000x500; the scale goes from 1 to 2 to 4 and stops because 500/4=125 is not above 200,
     * so the bitmap decodes at about 500x250. An image already within both minimums decodes at
     * full size.
     */
    public static Bitmap getBitmapFromCache(File cacheDir, String uri, int minWidth, int minHeight) {
        uri = formatUrl(uri);

        if(cacheDir == null){
            return null;
        }

        File file = new File(cacheDir, uri);
        if(!isInsideDir(cacheDir, file)){
            return null;
        }

        if(!file.exists()){
            return null;
        }

        //Decode Bitmap from file and scale down depending on minWidth and minHeight
        Bitmap bitmap = null;
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
        int imageHeight = bmOptions.outHeight;
        int imageWidth = bmOptions.outWidth;
        // Determine how much to scale down the image
        int scaleFactor = 1;
        if ((imageHeight > minHeight) || (imageWidth > minWidth)) {
            int halfHeight = imageHeight / 2;
            int halfWidth = imageWidth / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / scaleFactor) > minHeight
                    && (halfWidth / scaleFactor) > minWidth) {
                scaleFactor *= 2;
            }
        }
        // Decode the image file with the computed sample size
        BitmapFactory.Options bmOptions1 = new BitmapFactory.Options();
        bmOptions1.inSampleSize = scaleFactor;
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions1);
        return bitmap;
    }

    public static boolean renameTempBitmapInCache(File cacheDir, String uri) {
        uri = formatUrl(uri + "temp");

        if(cacheDir == null){
            return false;
        }

        File file = new File(cacheDir, uri);
        if(!isInsideDir(cacheDir, file)){
            return false;
        }

        if(!file.exists()){
            return false;
        }

        String destUri = uri.substring(0, uri.length()-4);
        File destFile = new File(cacheDir, destUri);
        if(!isInsideDir(cacheDir, destFile)){
            return false;
        }

        if(!file.renameTo(destFile)){
            return false;
        }
        return true;
    }


    /**
     * A quality below 100 writes JPEG at that quality, and 100 or more writes lossless PNG.
     * Failures are only logged, since nothing is returned.
     */
    public static void saveBitmapToCache(File cacheDir, String uri, Bitmap image, int quality) {
        uri = formatUrl(uri);

        if(cacheDir == null){
            return;
        }

        if(!cacheDir.exists()){
            if(!cacheDir.mkdirs()){
                return;
            }
        }

        File file = new File(cacheDir, uri);
        if(!isInsideDir(cacheDir, file)){
            return;
        }
        // For a missing file, mkdirs creates the whole path as directories and delete removes only
        // the last one, leaving the parent folders; key "a.com/img/x.png" creates
        // cacheDir/a.com/img. An existing file is overwritten.
        if(!file.exists()) {
            if (!file.mkdirs()) {
                return;
            }
            if (!file.delete()){
                return;
            }
        }

        FileOutputStream fileOutputStream = null;

        try{
            fileOutputStream = new FileOutputStream(cacheDir.getAbsolutePath() + "/" + uri);

            if (quality < 100){
                image.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            }  else {
                image.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            }

        } catch (Exception e) {
            MiscUtils.log("Exception: " + e.getMessage(), true);
            e.printStackTrace();
        }
        finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies is in 1024-byte chunks but does not close it; closing stays with the caller. Returns
     * false on any setup failure or any read, write or close exception.
     */
    public static boolean saveStreamToCache(File cacheDir, String uri, InputStream is) {
        boolean isSuccess = true;

        uri = formatUrl(uri);

        if(cacheDir == null){
            return false;
        }

        if(!cacheDir.exists()){
            if(!cacheDir.mkdirs()){
                return false;
            }
        }

        File file = new File(cacheDir, uri);
        if(!isInsideDir(cacheDir, file)){
            return false;
        }
        if(!file.exists()) {
            if (!file.mkdirs()) {
                return false;
            }
            if (!file.delete()){
                return false;
            }
        }

        FileOutputStream fileOutputStream = null;

        try{
            fileOutputStream = new FileOutputStream(cacheDir.getAbsolutePath() + "/" + uri);

            int len1 = 0;
            byte[] buffer = new byte[1024];
            while ((len1 = is.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len1);
            }

        } catch (Exception e) {
            MiscUtils.log("Exception: " + e.getMessage(), true);
            e.printStackTrace();
            isSuccess = false;
        }
        finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                    isSuccess = false;
                }
            }
        }

        return isSuccess;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/cache2" from matching
            // "/data/cache", and it makes the directory itself (an empty key) fail too. Canonical
            // paths resolve ".." and symlinks, so "../x" is rejected, and an IOException also
            // gives false.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static String formatUrl(String url) {
        if (!url.contains("://")) {
            return url;
        }
        url = url.substring(url.indexOf("://") + 3);
        return url;
    }
}
