/*
 * Stores and reads files in a cache directory keyed by URL, with the scheme prefix stripped so the
 * rest of the URL becomes a relative path under that directory. Each method builds the file name
 * with formatUrl and uses isInsideDir to require that the resolved file lies under cacheDir before
 * touching it. The writers create missing parent directories first; the readers decode the file
 * into a Bitmap, optionally downsampled to fit a container. saveStreamToCache and
 * renameTempBitmapInCache pair with SimpleFileDownloader, which writes under the URL plus "temp"
 * so a finished download can be renamed to its final name.
 */
package com.calrozo.myutillibrary.systemUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calrozo.myutillibrary.otherUtils.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageBitmapCache {

    /**
     * Only checks that the file exists; it does not check that the file decodes as an image.
     */
    public static boolean isBitmapInCache(File cacheDir, String url) {
        final String fileName = formatUrl(url);

        boolean result = false;
        if (cacheDir != null) {
            File f = new File(cacheDir, fileName);
            if (isInsideDir(cacheDir, f) && f.exists()) {
                result = true;
            }
        }

        return result;
    }

    public static Bitmap getBitmapFromCache(File cacheDir, String url) {

        final String fileName = formatUrl(url);
        Bitmap b = null;

        if (cacheDir != null) {
            File f = new File(cacheDir, fileName);
            if (isInsideDir(cacheDir, f) && f.exists()) {
                // Decodes at full resolution; decodeFile returns null when the file is not a
                // decodable image.
                b = BitmapFactory.decodeFile(f.getAbsolutePath());
            }
        }

        return b;
    }

    /**
     * Decodes twice: first only the bounds (inJustDecodeBounds), then the pixels using the
     * computed inSampleSize. When the image already fits within the container in both dimensions,
     * inSampleSize stays 1.
     */
    public static Bitmap getBitmapFromCache(File cacheDir, String url,
                                            int containerWidth, int containerHeight) {
        final String fileName = formatUrl(url);
        Bitmap b = null;

        if (cacheDir != null) {
            File f = new File(cacheDir, fileName);
            if (isInsideDir(cacheDir, f) && f.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getAbsolutePath(), options);

                final int height = options.outHeight;
                final int width = options.outWidth;
                int inSampleSize = 1;

                if (height > containerHeight || width > containerWidth) {

                    final int halfHeight = height / 2;
                    final int halfWidth = width / 2;

                    // Largest power of two that keeps both dimensions above the container size
                    while ((halfHeight / inSampleSize) > containerHeight
                            && (halfWidth / inSampleSize) > containerWidth) {
                        // For a 4000x3000 image and a 500x500 container, the halves are 2000x1500.
                        // The factor goes from 1 to 2 (1500 and 2000 exceed 500), then from 2 to 4
                        // (750 and 1000). At 4, 375 is not above 500, so the loop stops and the
                        // bitmap decodes at 1000x750.
                        inSampleSize *= 2;
                    }
                }

                BitmapFactory.Options options1 = new BitmapFactory.Options();
                options1.inSampleSize = inSampleSize;
                b = BitmapFactory.decodeFile(f.getAbsolutePath(), options1);
            }
        }

        return b;
    }

    public static boolean renameTempBitmapInCache(File cacheDir, String url) {
        final String formattedUrl = formatUrl(url + "temp");
        boolean result = false;
        if (cacheDir != null) {
            File f = new File(cacheDir, formattedUrl);
            if (isInsideDir(cacheDir, f) && f.exists()) {
                String newUrl = formattedUrl.substring(0, formattedUrl.length() - "temp".length());
                File f1 = new File(cacheDir, newUrl);
                if (isInsideDir(cacheDir, f1) && f.renameTo(f1)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * compression below 100 writes JPEG at that quality; 100 or more writes PNG. Every failure
     * returns silently, since the method returns nothing, and an existing file is overwritten.
     */
    public static void saveBitmapToCache(File cacheDir, String url, Bitmap bitmap, int compression) {
        final String fileName = formatUrl(url);

        if (cacheDir == null) {
            return;
        } else {
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    return;
                }
            }
        }

        File fileTemp = new File(cacheDir, fileName);
        if (!isInsideDir(cacheDir, fileTemp)) {
            return;
        }
        if (!fileTemp.exists()) {
            // Creates the file's parent directories by making the whole path as directories and
            // then deleting the leaf. This lets the stream below open "a.com/x.png" even when
            // "a.com" doesn't exist yet. The step is skipped when the path already exists.
            if (fileTemp.mkdirs()) {
                if (!fileTemp.delete()) {

                    return;
                }
            } else {

                return;
            }
        }

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(cacheDir.getAbsolutePath() + "/" + fileName);
            if (compression < 100) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, compression, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            MiscUtils.log("Exception: " + e.getMessage(), true);
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                }catch (IOException e) {
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Prepares directories the same way as saveBitmapToCache but returns false on every failure.
     * The stream is read to its end but not closed here; downloadBinaryFileToCacheAsync closes it.
     */
    public static boolean saveStreamToCache(File cacheDir, String url, InputStream in) {
        boolean result = true;
        final String fileName = formatUrl(url);

        if (cacheDir == null) {
            return false;
        } else {
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    return false;
                }
            }
        }

        File fileTemp = new File(cacheDir, fileName);
        if (!isInsideDir(cacheDir, fileTemp)) {
            return false;
        }
        if (!fileTemp.exists()) {
            if (fileTemp.mkdirs()) {
                if (!fileTemp.delete()) {
                    return false;
                }
            } else {
                return false;
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cacheDir.getAbsolutePath() + "/" + fileName);
            byte[] buffer = new byte[1024];
            int len1 = 0;
            while ((len1 = in.read(buffer)) != -1) {
                fos.write(buffer, 0, len1);
            }

        } catch (Exception e) {
            MiscUtils.log("Exception: " + e.getMessage(), true);
            e.printStackTrace();
            result = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                }catch (IOException e) {
                    MiscUtils.log("Exception: " + e.getMessage(), true);
                    e.printStackTrace();
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The added
     * separator keeps a sibling such as "/cache2/x" from matching a base of "/cache". Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File f) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static String formatUrl(String url) {
        String result = url;
        if (result.contains("://")) {
            final int i = result.indexOf("://");
            result = result.substring(i + 3);
        }

        return result;
    }
}
