/*
 * Loads a 16-bit WAV file into two int channel arrays and can resample 48000 Hz data to 44100 Hz
 * stereo. The result can also be written back out as a 44100 Hz WAV file. The constructor opens
 * the file, checks its format, sizes the arrays from the frame count and reads the frames unless
 * only empty arrays are wanted. Any IO or WAV error leaves mRawData null, and the opened WavFile
 * stays open until close is called.
 */
package com.calrozo.videorecorder.wavfile;

import android.util.Log;

import com.calrozo.wavfiletools.WavFile;
import com.calrozo.wavfiletools.WavFileException;

import java.io.File;
import java.io.IOException;

public class RawSampleData {
    public static int ERROR_CONVERTING = -1;
    public static int CONVERTED = 1;
    public static int ALREADY_REQUESTED_FORMAT = 0;

    /**
     * Describe mRawData as it is now, and the conversion changes them. The two mIsOriginal fields
     * keep the file's own rate and channel count for saving.
     */
    private boolean mIsMono = false;
    private float mSampleRate = 44100;
    private boolean mIsOriginalFile44100 = false;
    private boolean mIsOriginalFileMono = false;

    private WavFile mSample;
    public int[][] mRawData;

    public RawSampleData(String filePath, boolean createRawDataOnly, boolean toStereo)
    {
        try {
            mSample = WavFile.openWavFile(new File(filePath), true,true);
            // The file is always checked in the lenient mode, which accepts 1 or 2 channels at
            // 44100 or 48000 Hz. On failure mRawData stays null and getNumFrames returns 0.
            if (!checkFileFormat(filePath, true)) {
                Log.e("Video recorder", "Error checking file format of " + filePath);
                return;
            }

            long numFrames = mSample.getNumFrames();
            if (numFrames > Integer.MAX_VALUE) {
                Log.e("Video recorder", "EPIC FAIL: Frame count of mSample " + filePath + " is too big!");
            }

            mSampleRate = mSample.getSampleRate();

            if (mSampleRate == 44100) {
                mIsOriginalFile44100 = true;
            }

            if (mSample.getNumChannels() != 2) {
                //we work with mono samples as with stereo, but left channels == right channel
                mIsMono = true;
                mIsOriginalFileMono = true;
            }

            // Both channels are allocated even for mono files. With createRawDataOnly they stay
            // zero-filled.
            mRawData = new int[2][(int)numFrames];

            if (!createRawDataOnly) {
                mSample.readFrames(mRawData, (int)numFrames);
                if (toStereo) {
                    convertTo44100Stereo();
                }
            }

        } catch (IOException | WavFileException e) {
            e.printStackTrace();
            mRawData = null;
        }
    }

    /**
     * Both modes require 16 valid bits. The strict mode, with shouldBeStereo false, also requires
     * exactly 2 channels at 44100 Hz.
     */
    private boolean checkFileFormat(String filePath, boolean shouldBeStereo) {
        if (mSample == null)
            return false;

        if (shouldBeStereo){
            if ((mSample.getNumChannels() != 2) && (mSample.getNumChannels() != 1))
            {
                Log.e("PadsPLayer","Wrong channel count in mSample " + filePath);
                return false;
            }
        } else {
            if (mSample.getNumChannels() != 2)
            {
                Log.e("PadsPLayer","Wrong channel count in mSample " + filePath);
                return false;
            }
        }

        if (shouldBeStereo){
            if ((mSample.getSampleRate() != 44100) && (mSample.getSampleRate() != 48000))
            {
                Log.e("PadsPLayer","Wrong sample rate in mSample " + filePath);
                return false;
            }
        } else {
            if (mSample.getSampleRate() != 44100)
            {
                Log.e("PadsPLayer","Wrong sample rate in mSample " + filePath);
                return false;
            }
        }

        if (mSample.getValidBits() != 16)
        {
            Log.e("PadsPLayer","Wrong resolution in mSample " + filePath);
            return false;
        }
        return true;
    }

    public WavFile getWavFile()
    {
        return mSample;
    }

    public void close() {
        try {
            if (mSample != null) {
                mSample.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void convertTo44100Stereo() {
        // Data already at 44100 Hz is left unchanged, and a mono file's second channel is not
        // copied from the first here.
        if (mSampleRate != 48000) {
            return;
        }

        // The output length is the input length scaled by 44100/48000 and truncated, so 48000
        // input frames give 44100 output frames.
        int[][] rawDataConverted = new int[2][(int)((float)mRawData[0].length * 44100f/48000f)];

        for (int i = 0; i < rawDataConverted[0].length; i++) {
            // Each output frame takes the nearest earlier input frame, with no filtering. For
            // example, output 44099 reads input 47998.
            int index48000 = getIndexIn48000For44100(i);
            rawDataConverted[0][i] = mRawData[0][index48000];
            if (mIsMono) {
                rawDataConverted[1][i] = rawDataConverted[0][i];
            } else {
                rawDataConverted[1][i] = mRawData[1][index48000];
            }
        }

        mRawData = rawDataConverted;
        mSampleRate = 44100;
        // Both channels now hold data, so the result counts as stereo.
        mIsMono = false;
    }

    /**
     * The clamp keeps a float rounding near the end from indexing past the last input frame.
     */
    private int getIndexIn48000For44100(int index44100){
        int index48000 = (int)((float)index44100 * (48000f/44100f));
        if (index48000 >= mRawData[0].length) {                 //FIX this hack by getting rid of manual 48000 -> 44100 convertion
            return mRawData[0].length - 1;
        }
        return index48000;
    }

    public int getNumFrames(){
        // no raw data when the file could not be opened or read
        return mRawData == null ? 0 : mRawData[0].length;
    }

    /**
     * Returns ALREADY_REQUESTED_FORMAT for files that were 44100 Hz originally, before the data is
     * checked. mRawData is written as it stands, so the file holds resampled frames only if the
     * constructor ran the conversion.
     */
    public int saveConverted44100SampleToFile(String filePath) {

        if (mIsOriginalFile44100)
        {
            return ALREADY_REQUESTED_FORMAT;
        }

        if (mRawData == null) {
            return ERROR_CONVERTING;
        }

        File outputFile = new File(filePath);
        // A file that was mono originally is written back as mono, from channel 0 alone.
        int outputChannelCount = mIsOriginalFileMono ? 1 : 2;

        try {
            WavFile outputWavFile = WavFile.newWavFile(outputFile, outputChannelCount, mRawData[0].length, 16, 44100);
            try {
                if (outputChannelCount == 1) {
                    outputWavFile.writeFrames(mRawData[0], mRawData[0].length);
                } else {
                    outputWavFile.writeFrames(mRawData, mRawData[0].length);
                }
            } finally {
                // Closed in finally so the output is closed even when writing fails.
                outputWavFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return ERROR_CONVERTING;
        } catch (WavFileException e) {
            e.printStackTrace();
            return ERROR_CONVERTING;
        }

        return CONVERTED;
    }
}
