/*
 * Builds an MPEG-4 video from one image and an audio file. An audio converter and a video writer
 * share one muxer through a SyncedMuxer that expects two tracks. The audio stream is attached
 * first because its duration sets how long the image is encoded. Both workers report to an
 * internal listener, which counts each call as one finished track, closes the muxer after the
 * second, and passes one overall result to the caller's listener.
 */
package com.calrozo.videorecorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMuxer;
import android.os.Build;

import com.calrozo.wavfiletools.WavFileException;

import java.io.File;
import java.io.IOException;

public class VideoRecorder {

    public static final int VIDEO_WIDTH = 1920;
    public static final int VIDEO_HEIGHT = 1080;

    /**
     * Holds the number of tracks still running. It is also the expected count given to
     * SyncedMuxer, and it drops by one on each internal listener call.
     */
    private int nTracks = 2;
    private MediaMuxer mMuxer;
    private boolean mIsInProgress = false;
    private String mErrorMessage = null;
    private String mFilePath;

    AsyncAudioConverter mAsyncAudioConverter;
    AsyncVideoWriter mAsyncVideoWriter;

    private OnProgressListener mCustomOnProgressListener;
    private OnProgressListener mOnProgressListener = new OnProgressListener() {

        boolean hasError = false;

        @Override
        public synchronized void onProgressUpdated(float progress, boolean success) {

            // cleanUpMuxer runs first so that a failed muxer stop, which sets mErrorMessage, is
            // already seen as an error in this same call. mIsInProgress is cleared only
            // afterwards, so the stop still happens.
            cleanUpMuxer();

            if (!success || mErrorMessage != null)
                hasError = true;

            if (nTracks == 0) {
                mCustomOnProgressListener.onProgressUpdated(1f, !hasError);
                mIsInProgress = false;
            } else {
                // hasError stays set, so a failure on the first track reports false at once and
                // the second call reports false again.
                if (hasError)
                    mCustomOnProgressListener.onProgressUpdated(1f, !hasError);
            }

        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public VideoRecorder(Context context, Bitmap imageForVideo, String audioFilePath,
                         OnProgressListener onProgressListener, String outputVideoPath) {

        mIsInProgress = true;
        mFilePath = outputVideoPath;
        mCustomOnProgressListener = onProgressListener;

        try {
            File parentDir = new File(outputVideoPath).getParentFile();
            parentDir.mkdirs();

            mMuxer = new MediaMuxer(outputVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            SyncedMuxer syncedMuxer = new SyncedMuxer(mMuxer, nTracks);

            mAsyncAudioConverter = new AsyncAudioConverter(syncedMuxer, mOnProgressListener);
            long audioDuration = mAsyncAudioConverter.attachAudioStream(audioFilePath);

            mAsyncVideoWriter = new AsyncVideoWriter(syncedMuxer, mOnProgressListener,
                    audioDuration, imageForVideo);
            mAsyncVideoWriter.encode(context);

        } catch (IOException | WavFileException e) {
            e.printStackTrace();
            mErrorMessage = e.getMessage();
            mIsInProgress = false;
            if (mMuxer != null)
                mMuxer.release();
            // This call drops nTracks from 2 to 1, so the error branch passes false to the caller
            // right away.
            mOnProgressListener.onProgressUpdated(1f, false);
        }
    }

    public static boolean isVideoRecorderAvailable() {
        return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void cleanUpMuxer() {
        nTracks--;
        // The muxer is stopped only if the recording was not cancelled. Release runs in either
        // case, and its IllegalStateException is ignored.
        if ((nTracks == 0) && (mMuxer != null)) {
            if (mIsInProgress) {
                try {
                    mMuxer.stop();
                } catch (IllegalStateException e) {
                    mErrorMessage = e.toString();
                }
            }
            try {
                mMuxer.release();
            } catch (IllegalStateException e) {

            }
        }
    }

    public void cancelConversion() {
        // Returns early after completion or a failed constructor, when the workers may not exist.
        if (!mIsInProgress)
            return;

        mAsyncAudioConverter.cancel();
        mAsyncVideoWriter.cancel();

        new File(mFilePath).delete();
        mIsInProgress = false;
    }

    /**
     * Joins the non-null messages with ", ", for example "VideoRecorder says: X,
     * AsyncAudioConverter says: Y". Returns an empty string when none is set.
     */
    public String getErrorMessages() {
        String errorString = "";
        if (mErrorMessage != null)
            errorString = "VideoRecorder says: " + mErrorMessage;

        if ((mAsyncVideoWriter != null) &&
                (mAsyncVideoWriter.getErrorMessage() != null))
        {
            if (!errorString.equals(""))
                errorString += ", ";
            errorString += "AsyncVideoWriter says: " + mAsyncVideoWriter.getErrorMessage();
        }

        if ((mAsyncAudioConverter != null) &&
                (mAsyncAudioConverter.getErrorMessage() != null))
        {
            if (!errorString.equals(""))
                errorString += ", ";
            errorString += "AsyncAudioConverter says: " + mAsyncAudioConverter.getErrorMessage();
        }
        return errorString;
    }

    public void cleanup() {
        if (mAsyncVideoWriter != null)
            mAsyncVideoWriter.cleanup();
    }
}
