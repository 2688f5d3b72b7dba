/*
 * Encodes a WAV file into the AAC audio track of the shared muxer. attachAudioStream opens the
 * file, configures the encoder, starts the thread and returns the audio duration. The thread then
 * calls queueInput repeatedly, each call reading one chunk of frames, and closeSource closes the
 * file when encoding ends.
 */
package com.calrozo.videorecorder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.calrozo.wavfiletools.WavFile;
import com.calrozo.wavfiletools.WavFileException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Encodes a 16-bit PCM WAV file to AAC as the audio track of the video. */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AsyncAudioConverter extends EncoderThread {
    private static final String MIME = "audio/mp4a-latm";
    private static final int CHUNK_FRAMES = 2048;

    private WavFile mWavFile;
    private int[][] mFrames;
    private int mChannels;
    private int mSampleRate;
    private long mFramesRead = 0;

    public AsyncAudioConverter(SyncedMuxer muxer, OnProgressListener listener) {
        super(muxer, listener);
    }

    /** Starts encoding the file; returns its duration in microseconds. */
    public long attachAudioStream(String wavPath) throws IOException, WavFileException {
        mWavFile = WavFile.openWavFile(new File(wavPath), true, true);
        mSampleRate = (int) mWavFile.getSampleRate();
        mChannels = mWavFile.getNumChannels();
        // One reusable buffer per channel, CHUNK_FRAMES frames long, which readFrames fills on
        // each call.
        mFrames = new int[mChannels][CHUNK_FRAMES];

        MediaFormat format = MediaFormat.createAudioFormat(MIME, mSampleRate, mChannels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        // Room for one full chunk of 16-bit interleaved samples, for example stereo gives 2048 × 2
        // bytes × 2 channels = 8192 bytes.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, CHUNK_FRAMES * 2 * mChannels);
        startEncoder(MediaCodec.createEncoderByType(MIME), format);
        // Duration in microseconds from the frame count, for example 441000 frames at 44100 Hz
        // gives 10000000 µs.
        return mWavFile.getNumFrames() * 1000000L / mSampleRate;
    }

    @Override
    boolean queueInput(int index, ByteBuffer buffer) throws Exception {
        // Reads no more frames than fit the codec's buffer, so a smaller buffer gets a shorter
        // chunk; a count of 0 means the file is exhausted.
        int count = mWavFile.readFrames(mFrames, Math.min(CHUNK_FRAMES, buffer.capacity() / (2 * mChannels)));
        buffer.clear();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int f = 0; f < count; f++) {
            for (int c = 0; c < mChannels; c++) {
                // Interleaves the channels frame by frame as little-endian 16-bit samples.
                buffer.putShort((short) mFrames[c][f]);
            }
        }
        // The timestamp counts only frames read before this chunk, so the first chunk is at 0, and
        // after 2048 frames at 44100 Hz the next one is at 46439 µs.
        long ptsUs = mFramesRead * 1000000L / mSampleRate;
        mFramesRead += count;
        mCodec.queueInputBuffer(index, 0, count * 2 * mChannels, ptsUs,
                count == 0 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        return count == 0;
    }

    @Override
    void closeSource() {
        try {
            mWavFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
