/*
 * Runs one encoder's input and output loop on its own thread and writes the encoded samples into
 * the muxer track it registers. A subclass configures a codec and calls startEncoder, which starts
 * the thread. run alternates between offering an input buffer to queueInput and draining one
 * output buffer, until end of stream comes out or cancel is called. On exit it releases the codec,
 * closes the source and tells the listener whether the track finished cleanly.
 */
package com.calrozo.videorecorder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

/** Feeds a MediaCodec encoder on its own thread and writes its output as one track of a SyncedMuxer. */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
abstract class EncoderThread extends Thread {
    /**
     * Each dequeue waits up to 10 ms, so a loop pass rechecks the cancel flag within about 20 ms.
     */
    private static final long TIMEOUT_US = 10000;

    private final SyncedMuxer mMuxer;
    private final OnProgressListener mListener;
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
    private ByteBuffer[] mOutputs;
    /**
     * Stays -1 until the encoder reports its output format, which MediaCodec does before any data
     * buffer.
     */
    private int mTrack = -1;
    MediaCodec mCodec;
    volatile boolean mIsCancelled = false;
    volatile String mErrorMessage = null;

    EncoderThread(SyncedMuxer muxer, OnProgressListener listener) {
        mMuxer = muxer;
        mListener = listener;
    }

    /** Fills and queues input buffer index; returns true once the end of stream is queued. */
    abstract boolean queueInput(int index, ByteBuffer buffer) throws Exception;

    void closeSource() { }

    void startEncoder(MediaCodec codec, MediaFormat format) {
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (RuntimeException e) {
            // A codec that fails to configure or start is released before rethrowing, and the
            // thread is never started.
            codec.release();
            throw e;
        }
        mCodec = codec;
        start();
    }

    @Override
    public void run() {
        try {
            ByteBuffer[] inputs = mCodec.getInputBuffers();
            mOutputs = mCodec.getOutputBuffers();
            boolean inputDone = false;
            boolean outputDone = false;
            // Input stops once end of stream is queued, but output keeps draining until the end
            // flag comes out.
            while (!outputDone && !mIsCancelled) {
                if (!inputDone) {
                    int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        inputDone = queueInput(index, inputs[index]);
                    }
                }
                outputDone = drain();
            }
        } catch (Exception e) {
            // Exceptions after cancel, such as ones caused by the interrupt, are not recorded as
            // errors.
            if (!mIsCancelled) {
                e.printStackTrace();
                mErrorMessage = e.toString();
            }
        } finally {
            try {
                mCodec.stop();
            } catch (Exception ignored) { }
            mCodec.release();
            closeSource();
            // Progress 1 is reported on every exit; the flag is true only without an error and
            // without cancellation.
            mListener.onProgressUpdated(1f, mErrorMessage == null && !mIsCancelled);
        }
    }

    private boolean drain() throws InterruptedException {
        int index = mCodec.dequeueOutputBuffer(mInfo, TIMEOUT_US);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            mTrack = mMuxer.addTrack(mCodec.getOutputFormat());
        } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            mOutputs = mCodec.getOutputBuffers();
        } else if (index >= 0) {
            // Codec-config buffers hold setup data already carried by the output format and are
            // not written as samples; empty buffers are skipped but still released.
            if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mInfo.size > 0) {
                ByteBuffer buffer = mOutputs[index];
                buffer.position(mInfo.offset);
                buffer.limit(mInfo.offset + mInfo.size);
                // Locked on the shared muxer object because the audio and video threads write to
                // it concurrently.
                synchronized (mMuxer) {
                    mMuxer.getMuxer().writeSampleData(mTrack, buffer, mInfo);
                }
            }
            mCodec.releaseOutputBuffer(index, false);
            // The end-of-stream flag can arrive on an empty buffer, so it is checked regardless of
            // size.
            return (mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        }
        return false;
    }

    public void cancel() {
        mIsCancelled = true;
        // The flag ends the loop at its next check, and the interrupt can wake a thread that is
        // blocked.
        interrupt();
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
