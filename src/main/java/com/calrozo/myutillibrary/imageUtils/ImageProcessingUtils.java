/*
 * Bitmap helpers for a rounded-corner copy, an in-place blur and a blurred share image. blurBitmap
 * copies the pixels into one array and runs boxBlur over rows and then columns, twice. add keeps
 * per-channel running sums for each sliding window. createBlurredBitmapForVideoShare shrinks the
 * image before blurring it, then either returns that or composes a full video frame around it.
 */
package com.calrozo.myutillibrary.imageUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class ImageProcessingUtils {

    public static Bitmap makeRoundedRectBitmap(Bitmap bitmap, int radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The CLAMP shader fills only the rounded rectangle, so the corners of the ARGB_8888
        // output stay transparent.
        new Canvas(out).drawRoundRect(new RectF(0, 0, out.getWidth(), out.getHeight()), radius, radius, paint);
        return out;
    }

    /** Blurs a mutable bitmap in place (two box-blur passes each way). */
    public static void blurBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        // The radius scales with the shorter side: 320x200 gives 200/16 = 12, a 25-pixel window.
        // Sides under 32 pixels give radius 1.
        int r = Math.max(1, Math.min(w, h) / 16);
        for (int pass = 0; pass < 2; pass++) {
            // Rows: len w, consecutive pixels, each line starting w further on.
            boxBlur(px, w, h, r, 1, w);
            // Columns: len h, pixels w apart, each line starting one further on.
            boxBlur(px, h, w, r, w, 1);
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    /** Blurs `lines` lines of `len` pixels; pixel i of line l is px[l * lineStep + i * step]. */
    private static void boxBlur(int[] px, int len, int lines, int r, int step, int lineStep) {
        int[] line = new int[len];
        int n = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) line[i] = px[base + i * step];
            int[] sum = new int[4];
            // Seeds the window around pixel 0 and repeats the edge pixel for negative indices.
            // With r = 2, line[0] is counted three times, plus line[1] and line[2].
            for (int i = -r; i <= r; i++) add(sum, line[Math.min(Math.max(i, 0), len - 1)], 1);
            for (int i = 0; i < len; i++) {
                // Each channel sum is divided by the window size with integer flooring and packed
                // back in ARGB order.
                px[base + i * step] = (sum[0] / n << 24) | (sum[1] / n << 16) | (sum[2] / n << 8) | sum[3] / n;
                // The window slides right: the pixel at i+r+1 enters (clamped to the last) and the
                // pixel at i-r leaves (clamped to the first).
                add(sum, line[Math.min(i + r + 1, len - 1)], 1);
                add(sum, line[Math.max(i - r, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int c, int sign) {
        // k = 0 reads alpha (bits 24..31) up to k = 3 for blue. A sign of -1 subtracts the pixel.
        for (int k = 0; k < 4; k++) sum[k] += sign * ((c >>> (24 - 8 * k)) & 0xFF);
    }

    /**
     * A blurred small copy of image; for a video frame (forVideo), a width x height picture of that blur
     * filling the frame, the image in the middle and the label at the bottom.
     */
    public static Bitmap createBlurredBitmapForVideoShare(Bitmap image, boolean forVideo, int width, int height, Bitmap label) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // A quarter-size copy, at least 1x1, so the blur works on fewer pixels.
        Bitmap small = Bitmap.createBitmap(Math.max(1, image.getWidth() / 4), Math.max(1, image.getHeight() / 4), Bitmap.Config.ARGB_8888);
        new Canvas(small).drawBitmap(image, null, new RectF(0, 0, small.getWidth(), small.getHeight()), paint);
        blurBitmap(small);
        if (!forVideo) return small;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Using the larger scale makes the blurred backdrop cover the whole frame, with the
        // overflow cut off. A 100x100 blur in a 1080x1920 frame scales by 19.2 to 1920x1920,
        // losing 420 px on each side.
        float cover = Math.max((float) width / small.getWidth(), (float) height / small.getHeight());
        canvas.drawBitmap(small, null, centered(width / 2f, height / 2f, small.getWidth() * cover, small.getHeight() * cover), paint);
        // The image's longer side becomes 60% of the frame height, centred at 45% of the height.
        float fit = height * 0.6f / Math.max(image.getWidth(), image.getHeight());
        canvas.drawBitmap(image, null, centered(width / 2f, height * 0.45f, image.getWidth() * fit, image.getHeight() * fit), paint);
        if (label != null)
            canvas.drawBitmap(label, (width - label.getWidth()) / 2f, height - label.getHeight() - height / 20f, paint);
        return out;
    }

    private static RectF centered(float cx, float cy, float w, float h) {
        return new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }
}
