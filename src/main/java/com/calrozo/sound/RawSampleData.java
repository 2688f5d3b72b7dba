/*
 * Reads a WAV sample through WavFile and checks its format: 1 or 2 channels, 44100 or 48000 Hz and
 * 16 valid bits. It can hold all frames in memory, resampled by nearest index to stereo 44100 or
 * 48000. saveConvertedFrequencySampleToFile writes that data to a new WAV file.
 * tryConvertPresetToNativeFormat runs this for every file of a preset folder. It writes into a
 * sibling temp folder and swaps it in for the original only when every file converted. Messages go
 * to Log and, when a listener is given, to its crashlyticsLog.
 */
package com.calrozo.sound;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.calrozo.wavfiletools.WavFile;
import com.calrozo.wavfiletools.WavFileException;

import java.io.File;
import java.io.IOException;

public class RawSampleData {

	/**
	 * Row 0 and row 1 are the two channels, indexed by frame. Stays null if the format check fails
	 * or createEmptyData is true, and is set to null when reading throws.
	 */
	public int[][] mRawData;
	private WavFile mSample;
	private boolean mIsMono = false;
	/**
	 * Changed to 44100 or 48000 by a conversion, so later code sees the rate of the data in
	 * memory.
	 */
	private float mSampleRate = 44100;
	/**
	 * The two original-format flags are set only when the file is read and are never changed by
	 * conversion. This lets saving and the preset loop decide from the source file's format.
	 */
	private boolean mIsOriginalFile44100 = false;
	private boolean mIsOriginalFileMono = false;
	private OnTrackAnalyticsListener mAnalyticsListener = null;

	public RawSampleData(String sampleName, boolean createEmptyData, boolean convertTo44100, OnTrackAnalyticsListener analyticsListener) {
		mAnalyticsListener = analyticsListener;
		initRawSampleData(sampleName, createEmptyData, convertTo44100);
	}

	private void initRawSampleData(String sampleName, boolean createEmptyData, boolean convertTo44100) {
		try {
			mSample = WavFile.openWavFile(new File(sampleName), true, true);

			// Passing true allows the wider native check, so mono and 48000 Hz files get through.
			if (!checkFileFormat(sampleName, true)) {
				logToCrashlytics("Error checking file format of " + sampleName, true);
				return;
			}

			long numFrames = mSample.getNumFrames();

			// Arrays are indexed by int, so a longer file cannot be held and is left unloaded.
			if (numFrames > Integer.MAX_VALUE) {
				logToCrashlytics("EPIC FAIL: Frame count of mSample " + sampleName + " is too big!", true);
				return;
			}

			mSampleRate = (float) mSample.getSampleRate();
			if (mSampleRate == 44100) {
				mIsOriginalFile44100 = true;
			}
			// After the check above only 1 channel can reach here, so mono means exactly one
			// channel.
			if (mSample.getNumChannels() != 2) {
				mIsMono = true;
				mIsOriginalFileMono = true;
			}

			// With createEmptyData true only the header flags are filled. The preset loop uses
			// this as a quick format check before doing a full read.
			if (!createEmptyData) { //Create copy from DataSet only if createEmptyDataSet == false, means this sample was not created, but loaded
				mRawData = new int[2][(int) numFrames];
				mSample.readFrames(mRawData, (int) numFrames);

				// Each conversion returns unchanged unless the data is at the other rate. A 44100
				// file asked for 44100 keeps its frames as read.
				if (convertTo44100) {
					convertTo44100Stereo();
				} else {
					convertTo48000Stereo();
				}

			}

		} catch (IOException | WavFileException e) {
			e.printStackTrace();
			logToCrashlytics("Exception while converting preset samplerate " + e.getMessage(), true);
			// A null array is what saveConvertedFrequencySampleToFile later reports as
			// ERROR_CONVERTING.
			mRawData = null;
		}

	}


	/**
	 * In strict mode (false) only stereo 44100 passes. In native mode (true) 1 or 2 channels at
	 * 44100 or 48000 pass. Both modes need 16 valid bits, and a null sample always fails.
	 */
	private boolean checkFileFormat(String sourcePath, boolean checkCompatibleWithNative48000) {
		if (mSample == null) {
			logToCrashlytics("Check file format failed - sample == null", true);
			return false;

		} else {
			if (checkCompatibleWithNative48000) {
				if ((mSample.getNumChannels() != 2) && (mSample.getNumChannels() != 1)) {
					logToCrashlytics("Check file format failed - wrong channel count in mSample " + sourcePath, true);
					return false;
				}
			} else {
				if (mSample.getNumChannels() != 2) {
					Log.e("PadsPLayer","Wrong channel count in mSample " + sourcePath);
					return false;
				}
			}

			if (checkCompatibleWithNative48000) {
				if ((mSample.getSampleRate() != 44100) && (mSample.getSampleRate() != 48000)) {
					logToCrashlytics("Check file format failed - wrong sample rate in mSample " + sourcePath, true);
					return false;
				}
			} else {
				if (mSample.getSampleRate() != 44100) {
					logToCrashlytics("Check file format failed - wrong sample rate in mSample " + sourcePath, true);
					return false;
				}
			}

			if (mSample.getValidBits() != 16) {
				logToCrashlytics("Check file format failed - wrong resolution in mSample " + sourcePath, true);
				return false;
			}

		}


		return true;
	}

	/**
	 * Same check, with placeholder text in place of a path in the messages.
	 */
	public boolean checkFileFormat(boolean checkCompatibleWithNative48000) {
		return checkFileFormat("default call", checkCompatibleWithNative48000);
	}

	public WavFile getWavFile() {
		return mSample;
	}


	/**
	 * Closes only the WavFile. mRawData stays in memory, so the preset loop can close first and
	 * save afterwards.
	 */
	public void close() {
		try {
			if (mSample != null) {
				mSample.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the nearest earlier source frame for each output frame, with no filtering. For
	 * example, output frame 100 reads source frame 108, from 100 × 1.0884354 = 108.84.
	 */
	private void convertTo44100Stereo() {

		if (mSampleRate != 48000) {
			return;
		}

		// Length is rounded down in float: 48000 frames give 44100, and 48001 give 44100.
		int[][] tempRawData = new int[2][(int) ((float) mRawData[0].length * 44100 / 48000)];

		for (int i = 0; i < tempRawData[0].length; i++) {
			int indexIn48000 = getIndexIn48000For44100(i);

			tempRawData[0][i] = mRawData[0][indexIn48000];
			// Mono input is copied into both rows, so the result is always stereo.
			if (mIsMono) { //In case original file was mono
				tempRawData[1][i] = tempRawData[0][i];
			} else {
				tempRawData[1][i] = mRawData[1][indexIn48000];
			}

		}

		mRawData = tempRawData;
		mSampleRate = 44100;
		mIsMono = false;
	}

	private int getIndexIn48000For44100(int index) {
		final float ratio48to44 = 1.0884354f;

		int fileIndex = (int) ((float) index * ratio48to44);
		// Clamps a rounded index that would pass the end to the last frame.
		if (fileIndex >= mRawData[0].length) {
			return (mRawData[0].length - 1);
		}
		return fileIndex;
	}


	private void convertTo48000Stereo() {

		if (mSampleRate != 44100) {
			Log.e("TAG", "Sample rate is not 44100, exiting");
			return;
		} else {
			Log.e("TAG", "Sample rate is 44100, converting");
		}

		// 44100 frames give 48000. Output frame 100 reads source frame 91, from 100 × 0.91875, so
		// some source frames are used twice.
		int[][] tempRawData = new int[2][(int) ((float) mRawData[0].length * 48000 / 44100)];

		for (int i = 0; i < tempRawData[0].length; i++) {
			int indexIn44100 = getIndexIn44100For48000(i);

			tempRawData[0][i] = mRawData[0][indexIn44100];
			if (mIsMono) { //In case original file was mono
				tempRawData[1][i] = tempRawData[0][i];
			} else {
				tempRawData[1][i] = mRawData[1][indexIn44100];
			}

		}

		mRawData = tempRawData;
		mSampleRate = 48000;
		mIsMono = false;
	}

	private int getIndexIn44100For48000(int index) {
		final float ratio44to48 = 0.91875f;

		int fileIndex = (int) ((float) index * ratio44to48);
		if (fileIndex >= mRawData[0].length) {
			return (mRawData[0].length - 1);
		}
		return fileIndex;
	}


	/**
	 * Precondition: the frames were loaded, otherwise mRawData is null.
	 */
	public int getNumFrames () {
		return mRawData[0].length;
	}

	/**
	 * Result codes of saveConvertedFrequencySampleToFile.
	 */
	public static int CONVERTED = 1;
	public static int ALREADY_REQUESTED_FORMAT = 0;
	public static int ERROR_CONVERTING = -1;

	public int saveConvertedFrequencySampleToFile(String sampleName, File tempDir, boolean convertTo44100) {

		logToCrashlytics("inside saveConverted48000SampleToFile. SamplePath: " + sampleName + ", tempDir: " + tempDir.getAbsolutePath() + ", is format 44100: " + mIsOriginalFile44100, false);

		if (mRawData == null) {
			logToCrashlytics("mRawData == null, returning", true);
			return ERROR_CONVERTING;
		}

		String frequencyString;
		if (convertTo44100) {
			frequencyString = "44100";
		} else {
			frequencyString = "48000";
		}

		// Decided by the original rate, not the data in memory. A source that was not 44100 counts
		// as already at 48000, and after the format check it can only be 48000.
		if ((convertTo44100 && mIsOriginalFile44100) || (!convertTo44100 && !mIsOriginalFile44100)) {
			logToCrashlytics("Not converting sample: " + "already " + frequencyString, false);
			return ALREADY_REQUESTED_FORMAT;
		}

		// The output file takes the source file's name inside tempDir.
		File fileOut = new File(tempDir, new File(sampleName).getName());

		int channelsNumber;
		// Keeps the original channel count. For a mono source only row 0 is written, although both
		// rows hold the same data.
		if (mIsOriginalFileMono) {
			channelsNumber = 1;
		} else {
			channelsNumber = 2;
		}

		logToCrashlytics("Converting " + sampleName + " to " + frequencyString + "hz, channels: " + channelsNumber, false);

		try {
			WavFile wavFileOut = WavFile.newWavFile(fileOut, channelsNumber, mRawData[0].length, 16, (convertTo44100 ? 44100 : 48000));

			try {
				if (channelsNumber == 1) {
					wavFileOut.writeFrames(mRawData[0], mRawData[0].length);
				} else {
					wavFileOut.writeFrames(mRawData, mRawData[0].length);
				}
			} finally {
				wavFileOut.close();
			}
		} catch (IOException e) {
			logToCrashlytics("Error converting file! " + e.getMessage(), true);
			e.printStackTrace();
			return ERROR_CONVERTING;
		} catch (WavFileException e) {
			logToCrashlytics("Error converting file! " + e.getMessage(), true);
			e.printStackTrace();
			return ERROR_CONVERTING;
		}

		return CONVERTED;
	}

	private void logToCrashlytics(String s, boolean asError) {
		Log.w(Constants.LDP_TAG, s);
		if (mAnalyticsListener == null) {
			return;
		}
		mAnalyticsListener.crashlyticsLog(s, asError);
	}

	/**
	 * Deletes files and subfolders depth first and returns whether the path itself was deleted.
	 * Returns false if the path does not exist, and returns true at once when listFiles yields
	 * null.
	 */
	public static boolean deleteDirectory(File path) {
		if( path.exists() ) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		return( path.delete() );
	}

	/**
	 * Works on the calling thread. Only the error toast is posted to the UI thread, using the text
	 * passed in.
	 */
	public static void tryConvertPresetToNativeFormat(final Activity activity, String presetParentDirPath, String presetName, String[] presetFileNames, boolean convertTo44100, OnTrackAnalyticsListener analyticsListener, final String Error_trying_convert_preset_format) {
		String frequencyString;
		if (convertTo44100) {
			frequencyString = "44100";
		} else {
			frequencyString = "48000";
		}

		// The temp folder is named temp_convert_44100 or temp_convert_48000 and sits next to the
		// preset folder.
		String convertTempDirName = "temp_convert_" + frequencyString;

		if (analyticsListener != null) {
			analyticsListener.crashlyticsLog("Starting to convert preset to " + frequencyString + ": " + presetParentDirPath, false);
		}


		File parentDir = new File(presetParentDirPath).getParentFile();
		if (parentDir == null) {
			if (analyticsListener != null) {
				analyticsListener.crashlyticsLog("File: " + presetParentDirPath + " has null parent", true);
			}
		}
		File tempDir = new File(parentDir, convertTempDirName);

		// Removes a temp folder left from an earlier run so the output starts empty.
		if (tempDir.exists()) {
			if (analyticsListener != null) {
				analyticsListener.crashlyticsLog("Deleting existing temp dir", false);
			}
			deleteDirectory(tempDir);
		}

		if (!tempDir.mkdirs()) { //create temp preset folder
			if (analyticsListener != null) {
				analyticsListener.crashlyticsLog("Can't create new temp dir", true);
			}
			// This failure is only logged, and the loop still runs.
			Log.wtf(Constants.LDP_TAG, "Couldn't create tempDir: " + tempDir.getAbsolutePath());
		}

		boolean presetConversionError = false;
		boolean presetConverted = false;
		boolean presetHasWrongFormat = false;


		// Try to convert all samples in dir
		for (int i = 0; i < presetFileNames.length; i++) {
			String samplePath = presetParentDirPath + "/" + presetFileNames[i];

			// First pass reads only the header, to skip files already at the target rate without
			// loading their frames.
			RawSampleData sampleData = new RawSampleData(samplePath, true, convertTo44100, analyticsListener);
			sampleData.close();

			if ((sampleData.mIsOriginalFile44100 && convertTo44100) || (!sampleData.mIsOriginalFile44100 && !convertTo44100)) { //this file is already converted.
				if (analyticsListener != null) {
					analyticsListener.crashlyticsLog("Sample " + samplePath + " is already " + frequencyString + "!", true);
				}
				presetHasWrongFormat = true;
				continue;
			}

			// Second pass loads and resamples the frames. The file is closed before saving because
			// the data is already in memory.
			sampleData = new RawSampleData(samplePath, false, convertTo44100, analyticsListener);
			sampleData.close();

			int result = sampleData.saveConvertedFrequencySampleToFile(samplePath, tempDir, convertTo44100);

			if (result == CONVERTED) {
				if (analyticsListener != null) {
					analyticsListener.crashlyticsLog("Sample " + samplePath + " was converted", false);
				}
				presetConverted = true;
			}

			if (result == ERROR_CONVERTING) {
				if (analyticsListener != null) {
					analyticsListener.crashlyticsLog("Sample " + samplePath + " has failed to convert!", true);
				}
				presetConversionError = true;
			}

			if (result == ALREADY_REQUESTED_FORMAT) {
				if (analyticsListener != null) {
					analyticsListener.crashlyticsLog("Sample " + samplePath + " is already " + frequencyString + "!", true);
				}
				presetHasWrongFormat = true;
			}
		}

		// Swaps only if at least one file converted, none failed and none was already at the
		// target. With three 48000 files and a 44100 target, all give CONVERTED, the old folder is
		// deleted and the temp folder takes its name. If one file was already 44100, the temp
		// folder is deleted and the preset is left as it was.
		if (presetConverted && (!presetConversionError) && (!presetHasWrongFormat)) {
			// Replace the old preset dir with the converted temp dir
			File oldPresetDir = new File(presetParentDirPath);
			deleteDirectory(oldPresetDir);
			// When rename fails the old folder is already deleted, and the converted files remain
			// in the temp folder.
			if (!tempDir.renameTo(oldPresetDir)) {
				if (analyticsListener != null) {
					analyticsListener.crashlyticsLog("Can't rename " + tempDir.getAbsolutePath() + " to " + oldPresetDir.getAbsolutePath(), true);
				}
				presetConversionError = true;
			} else {
				if (analyticsListener != null) {
					analyticsListener.crashlyticsLog("Preset converted OK: " + presetName, false);
					analyticsListener.onTrackAnalytics(presetName, frequencyString, true);
				}
			}
		} else {
			deleteDirectory(tempDir);
		}

		if (presetConversionError) {
			// runOnUiThread lets the toast show whichever thread calls this method.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, Error_trying_convert_preset_format, Toast.LENGTH_LONG).show();
				}
			});

			if (analyticsListener != null) {
				analyticsListener.onTrackAnalytics(presetName, frequencyString, false);
				analyticsListener.crashlyticsLogThrowable("Preset failed to convert to " + frequencyString + ": " + presetName);
			}
		}

		// A mixed preset is reported separately. It can be reported together with the error report
		// above when there was also a failure.
		if (presetConverted && presetHasWrongFormat && (analyticsListener != null)) {
			analyticsListener.onTrackAnalytics(presetName, frequencyString, false);
			analyticsListener.crashlyticsLogThrowable("Preset failed to convert to " + frequencyString + ": " + presetName + " because some files in it has wrong format");
		}

	}
}
