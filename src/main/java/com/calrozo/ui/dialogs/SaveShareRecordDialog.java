/*
 * Runs an inline save-and-share panel for a freshly recorded WAV file. setFileParams loads the
 * file into a MediaPlayer for preview, wires the play and rename controls, and right away renames
 * the file to the title shown. Saving, the share buttons and most back presses go through
 * saveOrRenameAudioFile, which moves the WAV into the records directory and keeps mTempFile
 * pointing at its current location. Video shares first turn the audio and a blurred cover into an
 * MP4 through VideoRecorder and cache its path. They then offer the MP4 to activities whose
 * package name matches the chosen app. dismiss and onDestroy release the player and cancel any
 * running conversion, so setFileParams must run again before the panel is reused.
 */
package com.calrozo.ui.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;
import com.calrozo.myutillibrary.System.MyLog;
import com.calrozo.myutillibrary.imageUtils.ImageProcessingUtils;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;
import com.calrozo.myutillibrary.otherUtils.ToastFactory;
import com.calrozo.ui.R;
import com.calrozo.videorecorder.OnProgressListener;
import com.calrozo.videorecorder.VideoRecorder;
import com.yelp.android.webimageview.OnImageSetListener;
import com.yelp.android.webimageview.WebImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an already inflated view rather than a platform dialog, so the visibility of mRootView is
 * the shown state. The host must forward back presses and destruction to this object.
 */
public class SaveShareRecordDialog {

    /**
     * Delay in milliseconds between progress-bar refreshes during preview, about three updates per
     * second.
     */
    private static final int GUI_UPDATE_INTERVAL = 300;

    private VideoRecorder mVideoRecorder;
    /**
     * True only from the start of a VideoRecorder conversion until its first progress callback, a
     * cancel, or new file params; cancelEncoding and onBackPressed branch on it.
     */
    private boolean mIsVideoRecorderWorking = false;
    /**
     * Absolute path of the MP4 for the current record. It is set as soon as a conversion starts,
     * not when it ends, so later share clicks reuse it. It goes back to null on a failed
     * conversion, a back-press cancel or new file params.
     */
    private String mGeneratedVideoPath = null;
    /**
     * Set when the user confirms a new title in the rename dialog; dismiss notifies
     * mOnDismissListener only when this is true.
     */
    private boolean mFileWasRenamed = false;


    /**
     * True when an existing record is reopened: the cancel button is hidden, and an unchanged
     * title skips renaming.
     */
    private boolean mIsCalledFromRecordsMenu = false;

    /**
     * Subject and text extras added to each app-specific video share intent.
     */
    private String mShareDescription;
    private String mShareTag;

    protected View mRootView;
    protected Activity mActivity;
    protected EnterTextDialog mChangeFileNameDialog;
    private OnAnyEventListener mOnDismissListener;

    /**
     * Discards the unsaved recording by deleting the temp file before dismissing, so mTempFile
     * must already be set by setFileParams.
     */
    private View.OnClickListener mOnClickCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTempFile.exists()) mTempFile.delete();
            GoogleAnalyticsUtil.trackRecordCancelledWithPreset(mFileName.getContext(), mPresetName);
            dismiss();
        }
    };

    private View mWaitPanel;

    /***** media vars *****/
    MediaPlayer mMediaPlayer;
    FrameLayout mPlayButton;
    ImageView mPlayImage;
    View mProgress;
    Handler mHandler;

    /***** Share buttons ******/
    View mShareYoutubeButton;
    View mShareFacebookButton;
    View mShareInstagramButton;

    /****  Music vars ****/
    String mRecordsDirectory;
    String mVideoDirectory;
    String mPresetName;
    /**
     * Current location of the recording: it starts as the newFile passed to setFileParams and
     * follows every successful rename.
     */
    File mTempFile;
    /**
     * Cover used for the blurred background and the video frame; a remote cover that finishes
     * loading replaces it.
     */
    Bitmap mCoverImageBitmap;

    /***** Views *****/
    TextView mFileName;
    TextView mButtonSave;
    TextView mButtonCancel;
    /**
     * Saves under the current title and dismisses only on success; a refused name or failed rename
     * leaves the panel open.
     */
    View.OnClickListener onSaveButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveOrRenameAudioFile(v.getContext(), true);
        }
    };

    /***** Handle events ******/

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        // A completed player is released and replaced, so the next play click starts a freshly
        // prepared player from the beginning. initMediaPlayer also resets the bar and the play
        // icon. If prepare fails, mMediaPlayer stays null, and the play listener and
        // handleShareButtonClick then do nothing.
        @Override
        public void onCompletion(MediaPlayer mp) {
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();

            try {
                initMediaPlayer();
            } catch (IOException e) {
                mMediaPlayer = null;
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener mOnPlayButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // No player after a failed prepare, so clicks are ignored.
            if(mMediaPlayer == null) return;

            if(!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
                // Starts the progress loop; the pause branch removes every pending callback on
                // mHandler, which is what stops it.
                mHandler.postDelayed(mUpdateRunnable, GUI_UPDATE_INTERVAL);
                mPlayImage.setImageResource(R.drawable.btn_preview_pause);
            } else {
                mMediaPlayer.pause();
                mHandler.removeCallbacksAndMessages(null);
                mPlayImage.setImageResource(R.drawable.video_play_white_button);
            }
        }
    };

    /**
     * Reposts itself every GUI_UPDATE_INTERVAL whatever the player state, so the loop ends only
     * when mHandler's callbacks are removed. Example: at 4500 ms of a 9000 ms record, percent is
     * 0.5 and the bar fills half the root width.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                float curPosition = mMediaPlayer.getCurrentPosition();
                long duration = mMediaPlayer.getDuration();
                // curPosition is a float, so the division gives a fraction rather than integer
                // zero.
                float percent = curPosition / duration;
                setProgressIndicatorWidth(percent);
            }
            mHandler.postDelayed(this, GUI_UPDATE_INTERVAL);
        }
    };

    /**
     * Gets the new title as params[0], shows it and marks the record renamed, then returns whether
     * a .wav of that name can be created. The file on disk is renamed later by
     * saveOrRenameAudioFile, which reads the title field.
     */
    private OnBooleanClickListener mOnSaveFileNameClickListener = new OnBooleanClickListener() {
        @Override
        public boolean onClick(Object... params) {
            String newFileName = params[0].toString();
            mFileName.setText(newFileName);
            mFileWasRenamed = true;
            return checkFileCanBeCreated(newFileName);
        }
    };

    /**
     * Cancelling the rename dialog changes nothing and returns true.
     */
    private OnBooleanClickListener mOnDontSaveFileNameClickListener = new OnBooleanClickListener() {
        @Override
        public boolean onClick(Object... params) {
            return true;
        }
    };

    /**
     * Each share button first renames the WAV to the current title so the named file is used, then
     * lets handleShareButtonClick make or reuse the video; nothing happens once the temp file is
     * gone.
     */
    private View.OnClickListener mShareOnYoutubeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!mTempFile.exists()) return;
            saveOrRenameAudioFile(mActivity, false);
            handleShareButtonClick("youtube", "Youtube");
        }
    };

    private View.OnClickListener mShareOnFacebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!mTempFile.exists()) return;
            saveOrRenameAudioFile(mActivity, false);
            handleShareButtonClick("facebook", "Facebook");
        }
    };

    private View.OnClickListener mShareOnInstagramListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!mTempFile.exists()) return;
            saveOrRenameAudioFile(mActivity, false);
            handleShareButtonClick("instagram", "Instagram");
        }
    };

    /**
     * Shares the WAV itself rather than a video; mTempFile is read after the rename, so the new
     * path is sent.
     */
    private View.OnClickListener mShareOnAudioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!mTempFile.exists()) return;
            saveOrRenameAudioFile(mActivity, false);
            shareAudioRecord(mTempFile.getAbsolutePath(), mActivity);
        }
    };

    /***** CONSTRUCTOR *****/
    public SaveShareRecordDialog(View rootView, View rootViewForDialogs, Activity activity) {
        // Only the save, cancel, share and wait views are bound here; the cover, play and
        // title-edit views are looked up in setFileParams.
        mRootView = rootView;
        mActivity = activity;

        // find views
        mButtonSave = (TextView)rootView.findViewById(R.id.dialog_save_record_button_done);
        mButtonSave.setOnClickListener(onSaveButtonClick);

        mButtonCancel = (TextView)rootView.findViewById(R.id.dialog_save_record_button_cancel);
        mButtonCancel.setOnClickListener(mOnClickCancelListener);

        mFileName = (TextView)mRootView.findViewById(R.id.dialog_save_record_track_title);

        mShareYoutubeButton = mRootView.findViewById(R.id.dialog_save_record_share_youtube);
        mShareYoutubeButton.setOnClickListener(mShareOnYoutubeListener);

        mShareFacebookButton = mRootView.findViewById(R.id.dialog_save_record_share_facebook);
        mShareFacebookButton.setOnClickListener(mShareOnFacebookListener);

        mShareInstagramButton = mRootView.findViewById(R.id.dialog_save_record_share_instagram);
        mShareInstagramButton.setOnClickListener(mShareOnInstagramListener);

        mWaitPanel = mRootView.findViewById(R.id.dialog_save_record_wait_panel);

        View shareAudio = mRootView.findViewById(R.id.dialog_save_record_share_audio);
        shareAudio.setOnClickListener(mShareOnAudioListener);

        // One rename dialog, hosted in rootViewForDialogs, is reused for every record this panel
        // shows.
        mChangeFileNameDialog = new EnterTextDialog(
                rootViewForDialogs,
                mActivity,
                mActivity.getString(R.string.recordDialog_label_setRecordName),
                mActivity.getString(R.string.recordDialog_subtitile_sampleName));
    }


    /***** METHODS *****/
    public void show(){
        // Only makes the panel visible; setFileParams must already have loaded a record.
        mRootView.setVisibility(View.VISIBLE);
    }

    public void setOnDismissListener(OnAnyEventListener onAnyEventListener) {
        // The callback fires at most once, on dismiss, and only if the record was renamed; dismiss
        // then clears it.
        mOnDismissListener = onAnyEventListener;
    }

    /**
     * Resets per-record state and loads a new record. newFile is the WAV to preview and rename.
     * saveFileDirectory and videoSaveFileDirectory receive the renamed WAV and any MP4. The share
     * and save listeners read mTempFile, so this must run before they are clicked.
     */
    public void setFileParams(File newFile,
                              String saveFileDirectory,
                              String videoSaveFileDirectory,
                              String defaultFileName,
                              String presetName,
                              Bitmap coverImage,
                              String shareDescription,
                              String shareTag,
                              String coverImageUrl,
                              boolean isCalledFromRecordsMenu) {

        mShareDescription = shareDescription;
        mShareTag = shareTag;
        mFileWasRenamed = false;

        mIsCalledFromRecordsMenu = isCalledFromRecordsMenu;
        // Old records get the alternate save label and no cancel, since cancel would delete an
        // already saved file.
        if(isCalledFromRecordsMenu) {
            mButtonSave.setText(mActivity.getString(R.string.recordDialog_button_saveForOldRecord));
            mButtonCancel.setVisibility(View.GONE);
        } else {
            mButtonSave.setText(mActivity.getString(R.string.genericDialog_button_save));
            mButtonCancel.setVisibility(View.VISIBLE);
        }

        mTempFile = newFile;
        mRecordsDirectory = saveFileDirectory;
        mFileName.setText(defaultFileName);

        mPresetName = presetName;
        mVideoDirectory = videoSaveFileDirectory;
        // A new record drops any video state left from the previous one.
        mIsVideoRecorderWorking = false;
        mGeneratedVideoPath = null;

        // cover
        mCoverImageBitmap = coverImage;
        final WebImageView coverView = (WebImageView)mRootView.findViewById(R.id.dialog_save_record_cover_image);
        coverView.setImageBitmap(mCoverImageBitmap);
        setupBlurImage(mRootView.findViewById(R.id.dialog_save_record_blur_image), mCoverImageBitmap);

        // A remote cover replaces the given bitmap once loaded. The update is posted to the UI
        // thread and skipped if the activity has been released or is finishing.
        if(coverImageUrl != null  ) {
            coverView.setImageUrl(coverImageUrl, new OnImageSetListener() {
                @Override
                public void onImageSet(final Bitmap imageBitmap) {
                    Activity activity = mActivity;
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity == null || mActivity.isFinishing()) return;
                            mCoverImageBitmap = imageBitmap;
                            coverView.setImageBitmap(mCoverImageBitmap);
                            setupBlurImage(mRootView.findViewById(R.id.dialog_save_record_blur_image), mCoverImageBitmap);
                        }
                    });
                }
            });
        }

        mPlayButton = (FrameLayout)mRootView.findViewById(R.id.dialog_save_record_play_button_touch_area);
        mPlayImage = (ImageView)mRootView.findViewById(R.id.dialog_save_record_play_button);
        mPlayButton.setOnClickListener(mOnPlayButtonClickListener);
        mProgress = mRootView.findViewById(R.id.dialog_save_record_progress_indicator);

        View changeTitleButton = mRootView.findViewById(R.id.dialog_save_record_edit_title_button);
        changeTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeFileNameDialog(
                        mOnSaveFileNameClickListener,
                        mOnDontSaveFileNameClickListener,
                        mFileName.getText().toString(),
                        mActivity.getString(R.string.recordDialog_label_setRecordName));
            }
        });

        // A new Handler and player are made for each record because dismiss nulls the handler and
        // releases the player. The Handler binds to the looper of the calling thread.
        mHandler = new Handler();
        mMediaPlayer = new MediaPlayer();
        try {
            initMediaPlayer();
        } catch (IOException e) {
            mMediaPlayer = null;
            e.printStackTrace();
        }

        // Applies the title to the file at once, so the WAV already has its final name before any
        // share. With dismiss false, no stats are recorded.
        saveOrRenameAudioFile(mActivity, false);

        GoogleAnalyticsUtil.trackRecordDialogShownWithPreset(mFileName.getContext(), mPresetName);
        GoogleAnalyticsUtil.trackOpenPage(mFileName.getContext(), "Record");
    }

    /**
     * Expects a new player: MediaPlayer accepts setDataSource only in its idle state. prepare is
     * synchronous, so the duration is ready for the too-short check in handleShareButtonClick.
     */
    private void initMediaPlayer() throws IOException {
        mMediaPlayer.setDataSource(mTempFile.getAbsolutePath());
        mMediaPlayer.prepare();
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        setProgressIndicatorWidth(0f);
        mPlayImage.setImageResource(R.drawable.video_play_white_button);
    }

    /**
     * Scales the fraction to pixels of the root width: 0.25 of a 1080 px root gives a 270 px bar.
     * Before layout the root width is 0, so the bar stays empty.
     */
    private void setProgressIndicatorWidth(float percent) {
        float rootWidth = mRootView.getWidth();
        percent = rootWidth * percent;

        ViewGroup.LayoutParams lp = mProgress.getLayoutParams();
        lp.width = (int)percent;
        mProgress.invalidate();
        mProgress.requestLayout();
    }

    /**
     * Sets a blurred copy of the cover as the panel background; the same helper, called with other
     * arguments, builds the video frame.
     */
    private void setupBlurImage(View rootBlurImage, Bitmap image) {
        Bitmap scaledBitmap = ImageProcessingUtils
                .createBlurredBitmapForVideoShare(image, false, 0, 0, null);
        rootBlurImage.setBackgroundDrawable(new BitmapDrawable(scaledBitmap));
    }

    public boolean isVisible() {
        return mRootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Nulls the activity and views so that late callbacks, which check mActivity for null, do
     * nothing after teardown. The player and handler are null-checked because dismiss may already
     * have cleared them.
     */
    public void onDestroy() {
        mRootView = null;
        mActivity = null;
        mFileName = null;

        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if(mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // cancelEncoding uses only the recorder and the wait panel, neither of which is nulled
        // above.
        cancelEncoding();

        if(mChangeFileNameDialog != null) {
            mChangeFileNameDialog.onDestroy();
        }
    }

    /**
     * Stops playback and any conversion as well as hiding. mHandler is null afterwards, so the
     * panel needs setFileParams again before another show.
     */
    public void dismiss() {
        mRootView.setVisibility(View.GONE);

        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        if(mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        cancelEncoding();

        if(mOnDismissListener != null && mFileWasRenamed) {
            mOnDismissListener.onEvent();
            mOnDismissListener = null;
        }
    }

    /***** save file logic */

    private void saveOrRenameAudioFile(Context context, boolean dismiss) {
        // Names the WAV after the title field, with the target <mRecordsDirectory>/<title>.wav.
        // For example, the title Song in /rec moves the temp file to /rec/Song.wav and points
        // mTempFile there. With dismiss true, a successful rename also hides the panel and records
        // stats. A refused name or failed rename shows a toast, and a missing temp file does
        // nothing.
        String fileNameRaw = mFileName.getText().toString();

        // Check if user didn't change the record name. In this case no need to rename
        if(mTempFile.getName().equals(fileNameRaw + ".wav") && mIsCalledFromRecordsMenu) {
            if(dismiss) this.dismiss();
            return; // exit method, no need to rename
        } else {
            // Record name was changed, need to rename
            if(!checkFileCanBeCreated(fileNameRaw)) return;
        }

        final String fileName = fileNameRaw;
        final File newFile = new File(String.format("%s/%s.wav", mRecordsDirectory, fileName));

        // The rename runs only if the title isn't CustomRecord and the target is either the file
        // itself or free, so another record of that name is never overwritten. renameTo comes last
        // and runs only after both checks pass.
        if(mTempFile.exists()) {
            // another record of that name is not overwritten
            if (!fileName.equals("CustomRecord") && (newFile.equals(mTempFile) || !newFile.exists())
                    && mTempFile.renameTo(newFile)) {

                // The duration is read back from the renamed file for the save statistic. A
                // missing or non-numeric value throws NumberFormatException and leaves it at 0.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();

                int durationInMilis = 0;
                MyLog.d("Opening new record file in mediaplayer: " + newFile.getAbsolutePath());
                mmr.setDataSource(newFile.getAbsolutePath());
                try{
                    durationInMilis = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (NumberFormatException e) {
                    MyLog.e("Exception: " + e.getMessage());
                }
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // dismiss runs before registerStats, which still works because dismiss leaves
                // mActivity set.
                if(dismiss) {
                    this.dismiss();
                    registerStats(newFile, context, durationInMilis);
                }

                // Later renames, the audio share and getTempFilePath now see the new name.
                mTempFile = new File(newFile.getAbsolutePath()); // update temp file after rename to new file
            } else {
                ToastFactory.makeText(
                        mActivity,
                        mActivity.getString(R.string.recordDialog_toast_errorSavingFile),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Registers the file with the media scanner, then logs a save for new recordings or a rename
     * for old ones, keyed by the file name without extension.
     */
    private void registerStats(File newFile, Context context, int durationInMillis) {
        // Register to media scanner
        registerFileInMediaScanner(newFile, context);

        if(!mIsCalledFromRecordsMenu) {
            MyLog.d("Tracked save for file: " + newFile.getName());
            GoogleAnalyticsUtil.trackRecordSavedWithName(
                    mActivity,
                    MiscUtils.getFileNameWithoutExtension(newFile.getAbsolutePath()),
                    durationInMillis);
        } else {
            MyLog.d("Tracked rename for file: " + newFile.getName());
            GoogleAnalyticsUtil.trackRecordRenamedWithName(mActivity, MiscUtils.getFileNameWithoutExtension(newFile.getAbsolutePath()));
        }
    }

    private boolean checkFileCanBeCreated(String fileName) {
        // Wraps the shared check for <name>.wav and shows the error toast itself, so callers only
        // need to return on false.
        if (!MiscUtils.checkFileCanBeCreated(fileName + ".wav", mActivity)) {
            ToastFactory.makeText(mActivity,
                    mActivity.getString(R.string.recordDialog_toast_errorSavingFile),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /***** Additional methods *****/
    private void showWaitPanel(String text) {
        // Shows the wait overlay while a video is being made; hideWaitPanel is called on
        // completion or cancel.
        mWaitPanel.setVisibility(View.VISIBLE);
    }

    private void hideWaitPanel() {
        mWaitPanel.setVisibility(View.GONE);
    }

    /***** Scan file *****/
    private void registerFileInMediaScanner(final File newFile, final Context context) {
        // Once the scan completes, the matching MediaStore audio row, found by a DATA column equal
        // to the file path, gets the app name as its artist. The update is started on the UI
        // thread through an AsyncQueryHandler, which runs the query on a worker thread, and is
        // skipped once the activity has been released.
        MediaScannerConnection.scanFile(context, new String[] { newFile.toString() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {
                        MiscUtils.log("MediaScannerConnection Scanned " + path + ":", false);
                        MiscUtils.log("MediaScannerConnection -> uri = "+uri, false);
                        Activity activity = mActivity;
                        if(activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mActivity == null) return;
                                AsyncQueryHandler mqh = new AsyncQueryHandler(mActivity.getContentResolver()) {
                                    protected void onQueryComplete(int token, Object cookie, Cursor c) {
                                        super.onQueryComplete(token, cookie, c);
                                    }
                                };
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Audio.Media.ARTIST, mActivity.getString(R.string.pref_app_name));
                                mqh.startUpdate(1, null,
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        values,
                                        MediaStore.Audio.Media.DATA + "=?",
                                        new String[]{newFile.toString()});
                            }
                        });
                    }
                });
    }

    /************ SHARE ON SOCIAL MEDIA ************/

    public static void shareAudioRecord(String filePath, Activity activity){
        // Builds a generic send intent for the WAV. The last four characters, the extension, are
        // cut off for the display name, so Song.wav becomes Song.
        File file = new File(filePath);
        String fileName = file.getName();
        String fileNameWithoutExtension = fileName.substring(0, fileName.length() - 4);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Lets the receiving app read the content URI that getUriFromFile returns from API 24 on.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        shareIntent.putExtra(
                Intent.EXTRA_TITLE,
                activity.getString(R.string.share_text_title));

        // The body resource holds placeholder tokens that are swapped for HTML line breaks and
        // link tags; Html.fromHtml then turns the result into styled text.
        shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                Html.fromHtml(
                        activity.getString(
                                R.string.share_text_body,
                                activity.getString(R.string.pref_app_name),
                                fileNameWithoutExtension)
                            .replaceAll("_br_", "<br>")
                            .replaceAll("_ls_", "<a href=\"www.music-app.example\">")
                            .replaceAll("_le_", "</a>")));

        shareIntent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(activity, file));
        shareIntent.setType("audio/wav");
        GoogleAnalyticsUtil.trackShareRecord(activity, fileNameWithoutExtension);

        // With no activity able to take the send, ActivityNotFoundException is caught and a toast
        // is shown instead.
        try {
            activity.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            MiscUtils.log("Can't share record. Exception: " + e.getMessage(), true);
            ToastFactory.makeText(
                    activity,
                    activity.getString(R.string.recordDialog_toast_shareNoEmailClients),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes or reuses an MP4 of the record and passes it to launchShareIntent. appType is a
     * fragment matched against package names, and appName is used in toasts and analytics.
     */
    private void handleShareButtonClick(String appType, String appName) {
        // The duration below comes from the preview player, so a failed prepare means no share.
        if(mMediaPlayer == null) return;

        // Check if record is too short
        if(mMediaPlayer.getDuration() < 3000) {
            ToastFactory.makeText(
                    mActivity,
                    mActivity.getString(R.string.recordDialog_toast_errorRecordTooShort),
                    Toast.LENGTH_LONG)
                .show();
            return;
        }

        // Check if file was transcoded already
        if(mGeneratedVideoPath != null) {
            launchShareIntent(appType, appName, mGeneratedVideoPath);
            return;
        }

        // Check if VideoRecorder is available on device
        if(!VideoRecorder.isVideoRecorderAvailable()) {
            ToastFactory.makeText(
                    mActivity,
                    mActivity.getString(R.string.recordDialog_toast_errorVersionTooOld),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Generate video file path
        File videoFile = new File(mVideoDirectory + "/" + mFileName.getText() + ".mp4");
        int fileNameSuffix = 1;

        // Check if video file exists, generate another file name
        while(videoFile.exists()) {
            videoFile = new File(mVideoDirectory + "/" + mFileName.getText() + " " + fileNameSuffix + ".mp4");
            fileNameSuffix++;
        }

        // Assign class variable with full path to be transcoded
        mGeneratedVideoPath = videoFile.getAbsolutePath();

        // Show wait panel
        showWaitPanel(mActivity.getString(R.string.recordDialog_label_preparingPleaseWait));

        // Set transcoding in progress boolean
        mIsVideoRecorderWorking = true;

        // Prepare for transcoding
        Bitmap labelBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.video_share_label);
        final String videoFileName = videoFile.getName();
        // The video frame is the cover blurred at 1920 by 1080 together with the share label
        // bitmap, paired with the WAV audio; output goes to mGeneratedVideoPath.
        mVideoRecorder = new VideoRecorder(
                mActivity,
                ImageProcessingUtils.createBlurredBitmapForVideoShare(mCoverImageBitmap, true, 1920, 1080, labelBitmap),
                mTempFile.getAbsolutePath(),
                new OnProgressListener() {
                    @Override
                    public void onProgressUpdated(float progress, final boolean isFinished) {
                        // Only the first callback after a start is handled. Clearing the flag at
                        // once makes later calls, and any call after a cancel, return here.
                        if(!mIsVideoRecorderWorking) return;
                        mIsVideoRecorderWorking = false;
                        // Results are handled on the main thread, and nothing is done once the
                        // activity is gone or finishing.
                        new Handler(Looper.getMainLooper()).post(new Runnable(){
                            @Override
                            public void run() {
                                if (mActivity == null || mActivity.isFinishing()) return;
                                hideWaitPanel();

                                // On failure the cached path is cleared so the next share click
                                // retries. On success the video is scanned, shared and the
                                // recorder cleaned up.
                                if(!isFinished) {
                                    mGeneratedVideoPath = null;
                                    ToastFactory.makeText(
                                            mActivity,
                                            mActivity.getString(R.string.recordDialog_toast_errorConvertingVideo, mVideoRecorder.getErrorMessages()),
                                            Toast.LENGTH_LONG).show();
                                    MiscUtils.log("Error converting video " + mVideoRecorder.getErrorMessages(), true);
                                    GoogleAnalyticsUtil.trackFailedToGenerateVideoForRecord(mActivity, mVideoRecorder.getErrorMessages());
                                } else {
                                    registerFileInMediaScanner(new File(mGeneratedVideoPath), mActivity);
                                    launchShareIntent(appType, appName, mGeneratedVideoPath);

                                    GoogleAnalyticsUtil.trackVideoGeneratedSuccessfullyForRecord(mActivity, videoFileName);
                                    mVideoRecorder.cleanup();
                                }
                            }
                        });
                    }
                },
                mGeneratedVideoPath);

        GoogleAnalyticsUtil.trackStartToGenerateVideoForRecord(mActivity, videoFileName);
    }

    /**
     * Returns true when the press is consumed. An open rename dialog closes first. Otherwise a
     * visible panel with no conversion saves and dismisses, and a running conversion is cancelled
     * with its cached path dropped. Only an idle, hidden panel leaves the press to the caller.
     */
    public boolean onBackPressed() {
        if(mChangeFileNameDialog.isVisible()) {
            mChangeFileNameDialog.dismiss();
            return true;
        } else {
            // Handle share record dialog hide action
            if(!mIsVideoRecorderWorking && mRootView.getVisibility() == View.VISIBLE) {
                saveOrRenameAudioFile(mActivity, true);
                return true;
            } else {
                if(mIsVideoRecorderWorking) {
                    cancelEncoding();
                    GoogleAnalyticsUtil.trackCancelToGenerateVideo(mActivity, new File(mGeneratedVideoPath).getName());
                    mGeneratedVideoPath = null;
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    private void cancelEncoding() {
        // Does nothing unless a conversion is running; clearing the flag first makes the
        // recorder's later callback return early.
        if(!mIsVideoRecorderWorking) return;
        mIsVideoRecorderWorking = false;
        mVideoRecorder.cancelConversion();
        hideWaitPanel();
    }

    /**
     * Looks up every activity that accepts an MP4 send and keeps those whose package name contains
     * appType, each wrapped as a LabeledIntent with the description and tag. One match is started
     * directly, and several go into a chooser as initial intents. With none, a plain chooser opens
     * after the not-installed toast.
     */
    private void launchShareIntent(String appType, String appName, String videoPath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(mActivity, new File(videoPath)));

        PackageManager pm = mActivity.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);

        //create the custom intent list
        List<LabeledIntent> labeledIntentList = new ArrayList<LabeledIntent>();

        Intent chooserIntent = null;
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage each matching activity in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            if(ri.activityInfo.packageName.contains(appType)) {
                // chooserIntent is left holding the last match, which is the intent started when
                // exactly one match exists.
                chooserIntent = new Intent();
                String packageName = ri.activityInfo.packageName;
                chooserIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                chooserIntent.setAction(Intent.ACTION_SEND);
                chooserIntent.setType("video/mp4");
                chooserIntent.putExtra(Intent.EXTRA_SUBJECT, mShareDescription);
                chooserIntent.putExtra(Intent.EXTRA_TEXT, mShareTag);
                chooserIntent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(mActivity, new File(videoPath)));

                labeledIntentList.add(
                        new LabeledIntent(
                                chooserIntent,
                                packageName,
                                ri.loadLabel(pm),
                                ri.icon));
            }
        }

        String appNameToTrack = appName;
        boolean isAppFound = true;
        if(labeledIntentList.size() == 0) {
            isAppFound = false;
            appNameToTrack = "unknown";
            ToastFactory.makeText(
                    mActivity,
                    appName + " " + mActivity.getString(R.string.recordDialog_toast_shareErrorNotInstalled),
                    Toast.LENGTH_LONG).show();

            mActivity.startActivity(Intent.createChooser(shareIntent, "Share Your Video"));
        }
        else if(labeledIntentList.size() == 1) mActivity.startActivity(chooserIntent);
        else {
            // convert intentList to array
            LabeledIntent[] extraIntents = labeledIntentList.toArray( new LabeledIntent[ labeledIntentList.size() ]);
            Intent chooser = Intent.createChooser(shareIntent, "Share Your Video");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            mActivity.startActivity(chooser);
        }

        // The result toast follows the launch, and an unmatched app is logged as unknown.
        if(!isAppFound) {
            ToastFactory.makeText(
                    mActivity,
                    mActivity.getString(R.string.recordDialog_toast_shareUnknownApp),
                    Toast.LENGTH_LONG).show();

        } else {
            ToastFactory.makeText(
                    mActivity,
                    mActivity.getString(R.string.recordDialog_toast_shareKnownApp, appName),
                    Toast.LENGTH_LONG).show();
        }

        GoogleAnalyticsUtil.trackShareRecordVideo(mActivity, new File(videoPath).getName(), appNameToTrack);
    }


    public String getTempFilePath() {
        // Reflects the latest successful rename.
        return mTempFile.getAbsolutePath();
    }

    /***** Rename dialog *********/
    public void showChangeFileNameDialog(OnBooleanClickListener listencerOnDone,
                                         OnBooleanClickListener listenerOnCancel,
                                         String initialText,
                                         String initialTitle) {

        // The text is set before the params and show, so the dialog opens with the current title.
        mChangeFileNameDialog.setEditorText(initialText);
        mChangeFileNameDialog.setDialogParams(listencerOnDone, listenerOnCancel, initialTitle);
        mChangeFileNameDialog.show();
    }


    // Below API 24 a file:// URI is used, otherwise a FileProvider URI
    private static Uri getUriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.parse("file:///" + file.getAbsolutePath());
        }

        // The authority is the application package plus .fileprovider, which must match the
        // provider the app declares. The file must lie under a path that provider exposes, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(
                context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
    }
}
