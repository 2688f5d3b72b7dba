/*
 * Produces the video track from one still image repeated at 5 frames per second for the given
 * duration. encode picks the planar or semi-planar YUV 4:2:0 layout the encoder supports, computes
 * the frame count and starts the thread. queueInput converts the bitmap once, queues that same
 * frame with rising timestamps until the count is reached, then sends end of stream. cleanup drops
 * the bitmap and the converted frame.
 */
package com.calrozo.videorecorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;

/** Encodes a still image to H.264 for the given duration as the video track. */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AsyncVideoWriter extends EncoderThread {
    private static final String MIME = "video/avc";
    private static final int FRAME_RATE = 5;
    private static final int W = VideoRecorder.VIDEO_WIDTH;
    private static final int H = VideoRecorder.VIDEO_HEIGHT;

    private final long mDurationUs;
    private Bitmap mBitmap;
    private byte[] mFrame;
    private boolean mIsPlanar;
    private int mFrameIndex = 0;
    private int mFrameCount;

    public AsyncVideoWriter(SyncedMuxer muxer, OnProgressListener listener, long durationUs, Bitmap bitmap) {
        super(muxer, listener);
        mDurationUs = durationUs;
        mBitmap = bitmap;
    }

    public void encode(Context context) throws IOException {
        MediaCodec codec = MediaCodec.createEncoderByType(MIME);
        boolean semiPlanar = false;
        for (int c : codec.getCodecInfo().getCapabilitiesForType(MIME).colorFormats) {
            semiPlanar |= c == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            mIsPlanar |= c == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        }
        // Semi-planar wins whenever it is listed. Planar is used only when the encoder lists
        // planar but not semi-planar, and if neither is listed semi-planar is still requested.
        mIsPlanar &= !semiPlanar;
        MediaFormat format = MediaFormat.createVideoFormat(MIME, W, H);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mIsPlanar
                ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // One key frame per second, that is, every 5 frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        // Integer division plus one frame. For example, 2500000 µs gives 12 + 1 = 13 frames at 0
        // to 2.4 s, and the end-of-stream buffer follows at 2.6 s.
        mFrameCount = (int) (mDurationUs * FRAME_RATE / 1000000L) + 1;
        startEncoder(codec, format);
    }

    @Override
    boolean queueInput(int index, ByteBuffer buffer) {
        if (mFrameIndex >= mFrameCount) {
            // End of stream carries the next frame's timestamp, just after the last real frame.
            mCodec.queueInputBuffer(index, 0, 0, mFrameIndex * 1000000L / FRAME_RATE, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
        if (mFrame == null) {
            // Converted lazily, once, on the encoder thread, then reused for every frame because
            // the image never changes.
            mFrame = toYuv420();
        }
        buffer.clear();
        buffer.put(mFrame);
        // Timestamps step 200000 µs apart at 5 frames per second.
        mCodec.queueInputBuffer(index, 0, mFrame.length, mFrameIndex++ * 1000000L / FRAME_RATE, 0);
        return false;
    }

    private byte[] toYuv420() {
        // Scales to exactly W×H unless the bitmap already has that size.
        Bitmap bitmap = mBitmap.getWidth() == W && mBitmap.getHeight() == H
                ? mBitmap : Bitmap.createScaledBitmap(mBitmap, W, H, true);
        int[] argb = new int[W * H];
        bitmap.getPixels(argb, 0, W, 0, 0, W, H);
        // A W*H luma plane followed by W*H/2 chroma bytes; for example, a 4×2 image gets 8 Y
        // bytes, 2 Cb bytes and 2 Cr bytes.
        byte[] yuv = new byte[W * H * 3 / 2];
        int u = W * H;
        // u starts right after the luma plane; v starts a quarter-plane later and is used only in
        // the planar layout.
        int v = u + W * H / 4;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int p = argb[y * W + x];
                int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                // Integer luma with a 16 offset: white (255,255,255) gives (56100 + 128) >> 8 =
                // 219, plus 16 = 235.
                yuv[y * W + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken from the top-left pixel of each 2×2 block, giving one Cb and one
                // Cr per four pixels.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    byte cb = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    byte cr = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    yuv[u++] = cb;
                    if (mIsPlanar) {
                        yuv[v++] = cr;
                    } else {
                        // Semi-planar interleaves Cb and Cr after the luma plane, whereas planar
                        // writes every Cb and then every Cr.
                        yuv[u++] = cr;
                    }
                }
            }
        }
        return yuv;
    }

    public void cleanup() {
        mBitmap = null;
        mFrame = null;
    }
}
