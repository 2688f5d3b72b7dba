/*
 * Shows a grid of twelve sound pads for a preset, plays them through the native sound player and
 * records performances to a WAV file. onCreateView wires the pad touch handlers and controls, then
 * loadPreset either binds the preset's sounds (attachSoundsToButtons, then completeAttach, then
 * startPlayerDelayed) or, when the preset is not downloaded or not unlocked, shows a nested
 * preview fragment whose download callback calls loadPreset again. The flags
 * mIsCurrentPresetDownloaded, mIsRecording and mWelcomeAnimationReadyToPlay are shared across
 * these paths and gate pitch changes, recording and the welcome light show. The purchase-state
 * listener is registered in onResume and removed in onPause.
 */
package com.calrozo.ui.menuFragments.padsFragment;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrozo.activity.PadsActivity;
import com.calrozo.controller.PadController;
import com.calrozo.data.DataProvider;
import com.calrozo.data.dto.Pad;
import com.calrozo.data.dto.Preset;
import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;
import com.calrozo.managers.ExternalStorageDirsManager;
import com.calrozo.myutillibrary.System.MyLog;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;
import com.calrozo.network.presetsDownloadManager.PresetFilesUtils;
import com.calrozo.sound.NativeSoundPlayer;
import com.calrozo.subscriptions.purchases.PurchasesRepository;
import com.calrozo.ui.R;
import com.calrozo.ui.dialogs.SaveShareRecordDialog;
import com.calrozo.ui.dialogs.SpaceLeftDialog;
import com.calrozo.ui.lightShow.LightShowAnimator;
import com.calrozo.ui.lightShow.LightShowManager;
import com.calrozo.ui.lightShow.LightShowPadBackground;
import com.calrozo.ui.menuFragments.PresetPreviewFragment;
import com.calrozo.ui.menuFragments.TabBarNavigationFragment;
import com.calrozo.util.AdBannerUtil;
import com.calrozo.util.AudioUtils;
import com.calrozo.util.MiddleSeekBar;
import com.calrozo.util.PreferenceUtil;
import com.calrozo.util.Util;

import java.io.File;
import java.util.List;

/**
 * Hosts the pads screen inside the tab bar navigation; the preset to show comes from the
 * ARG_PRESET_ID argument on first creation and from the stored current preset id after recreation.
 */
public class PadsFragment extends TabBarNavigationFragment {

    /**
     * Bundle key written by getInstance and read in onCreateView when no preset has been restored.
     */
    private static final String ARG_PRESET_ID = "presetId";

    /**
     * Google Mediation Sponsored UnitId, current app
     */
    public static String GOOGLE_MEDIATION_SPONSORED_UNIT_ID;

    // this view can be null
    private View mRootView;

    /**
     * Pad descriptions of the bound preset; completeAttach reads index 0 to 11, so the list needs
     * at least as many entries as BUTTONS.
     */
    private List<Pad> mPads;
    View mNextPreset;
    View mPrevPreset;
    View mPresetSelector;
    View mTopMenu;
    TextView mPresetName;
    ImageView mToggleLockLocked;
    ImageView mToggleLockOpen;
    LinearLayout mEffectsButton;
    TextView mEffectsButtonText;
    ImageView mEffectsCloseButton;
    View mEffectsPanel;
    View mNestedFragmentContainer;

    private LightShowAnimator mLightShowAnimator;
    private LightShowManager mLightShowManager;

    /**
     * Preset shown on screen; set by loadPreset before anything that reads its id, pads or
     * sidechain values.
     */
    private Preset mCurrentPreset;

    /**
     * Nested preview of a preset that cannot be played yet; null whenever the pads are bound to a
     * playable preset.
     */
    PresetPreviewFragment mPresetPreviewFragment;

    // set once the player has started and the welcome animation may be played
    protected boolean mWelcomeAnimationReadyToPlay = false;

    AdBannerUtil mAdBannerUtil;

    // handler to postDelayed
    private Handler mHandler = new Handler();

    /**
     * True between recordStart and recordStop; flipped only at the end of recordToggle, so early
     * returns leave it unchanged.
     */
    boolean mIsRecording = false;
    LinearLayout mButtonRecord;
    ImageView mButtonRecordImage;
    TextView mButtonRecordText;
    ImageView mButtonRhythmsImage;
    TextView mButtonRhythmsText;
    /**
     * Target WAV file of the running or last recording, picked so no existing file is overwritten.
     */
    File mRecordFile;
    /**
     * Preset captured when recording starts, so stopping tags and names the file after it even if
     * the user has switched presets meanwhile.
     */
    Preset mRecordPreset;

    /**
     * True only when the current preset's pads are bound; gates pitch changes and starting a new
     * recording.
     */
    boolean mIsCurrentPresetDownloaded = false;

    /**
     * Pitch lock state; while false, releasing the pitch bar snaps it back to the middle.
     */
    boolean mIsHoldChecked = false;

    private SaveShareRecordDialog mSaveShareRecordDialog;

    private PurchasesRepository.OnStateChangedListener mOnStateChangedListener;

    /**
     * The purchase listener is built once here, but it only receives events between onResume and
     * onPause.
     */
    public PadsFragment() {
        mOnStateChangedListener = state -> {    // notification about purchase state changes
            // Only state 0 triggers the remove-ads check; other states are ignored.
            if (state == 0) {
                checkIsNoAdsOwned();    // check remove ads
            }
        };
    }

    /**
     * Factory that passes the preset id through arguments so it is available again when the system
     * recreates the fragment.
     */
    public static PadsFragment getInstance(int presetId) {
        PadsFragment f = new PadsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PRESET_ID, presetId);
        f.setArguments(args);
        return f;
    }

    /**
     * Returns early when there is no view to bind to; otherwise stops the native player before the
     * pad controllers are rebuilt for the new sounds, and completeAttach restarts it.
     */
    private void attachSoundsToButtons(final List<Pad> pads) {
        // check if the view was created
        if(mRootView == null){
            return;
        }

        mPads = pads;

        NativeSoundPlayer.stopPlayer();

        PreferenceUtil.setPresetUsed(getActivity(), mCurrentPreset.id);

        completeAttach();
    }

    /**
     * Layout ids of the twelve pad containers; the array index is the pad index passed to
     * PadController and to the light show animator.
     */
    private final int[] BUTTONS =
            {
                    R.id.llButton0,
                    R.id.llButton1,
                    R.id.llButton2,
                    R.id.llButton3,
                    R.id.llButton4,
                    R.id.llButton5,
                    R.id.llButton6,
                    R.id.llButton7,
                    R.id.llButton8,
                    R.id.llButton9,
                    R.id.llButton10,
                    R.id.llButton11};

    /**
     * Per-preset working directory under the app's internal files dir, named by the preset id,
     * e.g. preset 7 uses files/7.
     */
    private void completeAttach() {
        File dir = new File(getActivity().getFilesDir(), String.valueOf(mCurrentPreset.id));

        if (!dir.exists()) {
            dir.mkdirs();
            dir.mkdir();
        }

        // Global pad and group state is cleared so no sounds of the previous preset stay
        // registered.
        PadController.clearGroups();
        PadController.clearPads();

        final LightShowPadBackground padBackgrounds[] = new LightShowPadBackground[BUTTONS.length];

        for (int i = 0; i < BUTTONS.length; i++) {
            PreferenceUtil.setPresetUsed(getActivity(), mCurrentPreset.id);

            ViewGroup padGroup = (ViewGroup) mRootView.findViewById(BUTTONS[i]);

            // set button name
            String exloudRecord = mPads.get(i).getFilename(getActivity());
            String withoutPad = exloudRecord.substring(exloudRecord.indexOf('_') + 1, exloudRecord.length());
            String withoutFinger = withoutPad.substring(withoutPad.indexOf('_') + 1, withoutPad.length());
            ((TextView) padGroup.findViewById(R.id.tvPad)).setText(String.format("%s", withoutFinger.replace(".wav", "").replace("_", " ")));

            padGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            // The controller is kept in the view tag; a view bound before gets its sound replaced
            // instead of a new controller, and the touch listener reads the same tag.
            PadController pad = (PadController) padGroup.getTag();

            if(pad == null) {
                pad = new PadController(getActivity(), dir.getAbsolutePath(), mPads.get(i), i);
            }else{
                pad.setSound(getActivity(), dir.getAbsolutePath(), mPads.get(i), i);
            }
            padGroup.setTag(pad);

            padBackgrounds[i] = (LightShowPadBackground) padGroup.findViewById(R.id.button);
        }

        // The animator's redraw callback invalidates all twelve pad backgrounds, so every frame
        // repaints the whole grid.
        mLightShowAnimator = new LightShowAnimator(getActivity(), new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < padBackgrounds.length; i++) {
                    padBackgrounds[i].invalidate();
                }
            }
        }, BUTTONS.length);

        for (int i = 0; i < padBackgrounds.length; i++) {
            padBackgrounds[i].initForAnimation(mLightShowAnimator, R.drawable.pad_solid, R.drawable.pad_solid_bw, i);
        }

        startPlayerDelayed();
    }

    /**
     * Waits one second before starting sound while the welcome light show has not been shown yet,
     * otherwise starts on the next message loop pass.
     */
    private void startPlayerDelayed() {

        // if welcome animation not shown yet - start sound with a delay
        int delay = 0;
        if(!mLightShowManager.isLightShowWelcomeShown()){
            delay = 1000;
        }

        // start player (with a delay if needed)
        mHandler.postDelayed(() -> {
            NativeSoundPlayer.startPlayer();

            NativeSoundPlayer.setPitch(0);
            NativeSoundPlayer.setSideChainConfig(mCurrentPreset.sidechainLevel,
                    mCurrentPreset.sidechainAttack,
                    mCurrentPreset.sidechainRelease);
            mWelcomeAnimationReadyToPlay = true;
            startWelcomeAnimation();
        }, delay);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the view is returned for the fragment to attach.
        mRootView = inflater.inflate(R.layout.ref_fragment_pads, null);

        mWelcomeAnimationReadyToPlay = false;

        // The light show manager belongs to the hosting activity, which must be a PadsActivity or
        // this cast fails.
        mLightShowManager = ((PadsActivity)getActivity()).getLightShowManager();

        mEffectsPanel = mRootView.findViewById(R.id.pads_screen_effects_menu);
        mEffectsPanel.setVisibility(View.GONE);
        mPresetSelector = mRootView.findViewById(R.id.pads_screen_preset_selector);
        mTopMenu = mRootView.findViewById(R.id.pads_screen_top_menu);
        mNestedFragmentContainer = mRootView.findViewById(R.id.pads_nested_fragment_container);

        // After recreation the nested preview fragment, if any, is found again and the preset is
        // taken from preferences, so loadPreset below reloads it instead of the argument preset.
        if(savedInstanceState != null){         // if rotation - restore nested fragment
            Fragment mCurrentFragment = getFragmentManager().findFragmentById(R.id.pads_nested_fragment_container_card);
            if(mCurrentFragment != null){
                mPresetPreviewFragment = (PresetPreviewFragment)mCurrentFragment;
                mNestedFragmentContainer.setVisibility(View.VISIBLE);
            }
            int currentPresetId = PreferenceUtil.getCurrentPresetId(getContext());
            mCurrentPreset = DataProvider.getPresetById(currentPresetId);
        }

        setHasOptionsMenu(true);

        for (int i = 0; i < BUTTONS.length; i++) {
            final int padIndex = i;
            View button = mRootView.findViewById(BUTTONS[i]);
            // Each pad container handles its own touches and returns true for every event, so it
            // receives the full down/up sequence; before a preset is bound the tag is null and
            // touches are ignored.
            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    LightShowPadBackground padBackground = (LightShowPadBackground)button.findViewById(R.id.button);
                    PadController pad = (PadController) v.getTag();
                    if (pad != null) {
                        // Down starts the pad sound and its held look, up or cancel stops both;
                        // the light show only reacts while it is enabled.
                        switch (e.getActionMasked()) {

                            case MotionEvent.ACTION_DOWN:
                                padBackground.setIsHold(true);
                                pad.tap();
                                padBackground.invalidate();
                                if (mLightShowManager.isLightShowEnabled()) {
                                    mLightShowAnimator.padPressed(padIndex);
                                }
                                break;

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                padBackground.setIsHold(false);
                                pad.untap();
                                padBackground.invalidate();
                                if (mLightShowManager.isLightShowEnabled()) {
                                    mLightShowAnimator.padReleased();
                                }
                                break;
                        }
                    }
                    return true;
                }
            });
        }

        mPrevPreset = mRootView.findViewById(R.id.pads_top_panel_prev_preset);
        mNextPreset = mRootView.findViewById(R.id.pads_top_panel_next_preset);
        mPresetName = (TextView)mRootView.findViewById(R.id.pads_top_panel_preset_name);

        // Restored preset wins over the argument id; a null lookup result makes loadPreset show a
        // toast and return false.
        boolean result;
        if(mCurrentPreset != null){
            result = loadPreset(mCurrentPreset);
        }else{
            int presetId = getArguments().getInt(ARG_PRESET_ID);
            result = loadPreset(DataProvider.getPresetById(presetId));
        }

        // On failure the view is returned without pitch, hold, preset switching, ad banner, record
        // or effects setup, so those fields stay null.
        if(!result){
            return mRootView;
        }

        // don't track first time users - they already tracked inside MainOnboardingDialog
        if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.pref_is_onboarding_shown), false)){
            GoogleAnalyticsUtil.trackOpenPage(getActivity(), "Home");
            MiscUtils.log("Tracking Home screen - not tracked in onboarding.", false);
        }else{
            MiscUtils.log("Not tracking Home screen - tracked in onboarding.", false);
        }

        final MiddleSeekBar seekPitch = (MiddleSeekBar)mRootView.findViewById(R.id.seekPitch);
        final FrameLayout holdToggleLayout = (FrameLayout)mRootView.findViewById(R.id.toggleHold);
        mToggleLockLocked = (ImageView)mRootView.findViewById(R.id.toggleLockClosedImage);
        mToggleLockOpen = (ImageView)mRootView.findViewById(R.id.toggleLockOpenImage);

        seekPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                int pitch;

                // Below the middle the bar moves pitch by one step per 10 units, above it by one
                // step per 5, truncated toward zero; e.g. with a middle of 120, progress 95 gives
                // -25/10 = -2 and progress 137 gives 17/5 = 3.
                if(progress <= seekPitch.getMiddle()){

                    float diff = progress - seekPitch.getMiddle();

                    pitch = (int)(diff / 10.0f);
                    MyLog.d("Pitch is: " + pitch + ", progress: " + progress + ", middle: " + seekPitch.getMiddle());
                    // The native pitch is only changed while a playable preset is bound.
                    if(mIsCurrentPresetDownloaded){
                        NativeSoundPlayer.setPitch(pitch);
                    }

                }else{

                    float diff = progress - seekPitch.getMiddle();

                    pitch = (int)(diff / 5.0f);
                    MyLog.d("Pitch is: " + pitch + ", progress: " + progress + ", middle: " + seekPitch.getMiddle());
                    if(mIsCurrentPresetDownloaded){
                        NativeSoundPlayer.setPitch(pitch);
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Without the hold lock the bar springs back to the middle on release, which fires
                // onProgressChanged and sets pitch 0.
                if(!mIsHoldChecked){
                    seekPitch.setProgress((int)(seekPitch.getMiddle()));
                }
            }
        });

        // Toggles the hold lock; unlocking also resets the bar to the middle and swaps the lock
        // icons and background.
        holdToggleLayout.setOnClickListener(v -> {
            mIsHoldChecked = !mIsHoldChecked;

            if(!mIsHoldChecked){
                seekPitch.setProgress((int)(seekPitch.getMiddle()));
                mToggleLockLocked.setVisibility(View.GONE);
                mToggleLockOpen.setVisibility(View.VISIBLE);
                holdToggleLayout.setBackgroundColor(Color.TRANSPARENT);
            }else{
                mToggleLockLocked.setVisibility(View.VISIBLE);
                mToggleLockOpen.setVisibility(View.GONE);
                holdToggleLayout.setBackgroundResource(R.color.new_app_main);
            }
        });

        setupPrevNextPresetButtons();

        FrameLayout adContainer = (FrameLayout) mRootView.findViewById(R.id.adParent);
        mAdBannerUtil = new AdBannerUtil(adContainer);
        mAdBannerUtil.initBannerInContainer(AdBannerUtil.USE_NATIVE_ADS, getActivity(), AdBannerUtil.ADMOB_UNIT_ID);

        // record button
        setupRecordButton();

        // FX button
        setupEffectsButton();

        return mRootView;
    }

    /**
     * Returns false only for a null preset; otherwise stores it as current and either binds its
     * pads or shows the preview, and in both cases returns true.
     */
    private boolean loadPreset(Preset preset) {

        if(preset == null){
            Toast.makeText(getActivity(), getString(
                    R.string.presetLoading_toast_presetNotFoundById,
                    getString(R.string.pref_contact_email)), Toast.LENGTH_LONG).show();
            return false;
        }

        mCurrentPreset = preset;

        mPresetName.setText(preset.name);

        // An ad unlock belongs to one preset; it is cleared when the stored current preset
        // differs, and this must run before the new id is saved or the check would compare the
        // preset with itself.
        if(PreferenceUtil.getCurrentPresetId(getContext()) != preset.id){
            PreferenceUtil.setAccessForAdsPresetId(getContext(), -1);
        }

        PreferenceUtil.setCurrentPresetId(getContext(), preset.id);

        boolean isSubscriber = getSubscriptionsRepository().getActiveSubscription() != null;

        // Playable when the preset is neither premium nor sponsored, when a subscription is
        // active, or when this exact preset was unlocked by an ad.
        boolean accessForAd = !mCurrentPreset.isPremium() && !mCurrentPreset.isSponsored() || isSubscriber;
        int mAccessAdUnlockedForId = PreferenceUtil.getAccessForAdsPresetId(getContext());
        if (mAccessAdUnlockedForId == preset.id) {
            accessForAd = true;
        }

        // Playable and downloaded: any preview is removed and the pads are bound; otherwise a
        // preview is shown whose download callback reloads the preset.
        if(PresetFilesUtils.isPresetDownloaded(getContext(), mCurrentPreset) && accessForAd){
            if(mPresetPreviewFragment != null){
                getFragmentManager().beginTransaction().remove(mPresetPreviewFragment).commit();
                mPresetPreviewFragment = null;
            }
            mNestedFragmentContainer.setVisibility(View.GONE);

            mIsCurrentPresetDownloaded = true;
            attachSoundsToButtons(mCurrentPreset.padsInfo);

            GoogleAnalyticsUtil.trackOpenPreset(getActivity(), mCurrentPreset.name);

        }else{
            mPresetPreviewFragment = new PresetPreviewFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("PresetPreviewFragment_PARAM_PRESET_ID", mCurrentPreset.id);
            mPresetPreviewFragment.setArguments(bundle);
            mPresetPreviewFragment.setPadsScreenMode(true);
            mPresetPreviewFragment.setOnPresetDownloadedListener(
                new PresetPreviewFragment.OnPresetDownloadedListener() {
                    @Override
                    public void onPresetDownloaded(final int presetId) {
                        // Reloads only while the fragment is at least started, so a download
                        // finishing in the background does not rebind pads.
                        if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            loadPreset(DataProvider.getPresetById(presetId));
                        }
                    }
            });

            // replace puts the new preview in place of any preview already shown.
            getFragmentManager().beginTransaction().replace(R.id.pads_nested_fragment_container_card, mPresetPreviewFragment).commit();

            mNestedFragmentContainer.setVisibility(View.VISIBLE);

            mIsCurrentPresetDownloaded = false;
        }
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupRecordButton(){
        mButtonRecord = (LinearLayout)mRootView.findViewById(R.id.button_record);
        mButtonRecordImage = (ImageView)mRootView.findViewById(R.id.button_record_image);
        mButtonRecordText = (TextView)mRootView.findViewById(R.id.button_record_text);
        mButtonRhythmsImage = (ImageView)mRootView.findViewById(R.id.button_rhythms_image);
        mButtonRhythmsText = (TextView)mRootView.findViewById(R.id.button_rhythms_text);

        // Only recolours the record button while pressed; returning false lets the click listener
        // still receive the tap.
        mButtonRecord.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                mButtonRecordImage.setColorFilter(getResources().getColor(R.color.new_app_main));
                mButtonRecordText.setTextColor(getResources().getColor(R.color.new_app_main));
            }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                mButtonRecordImage.setColorFilter(getResources().getColor(R.color.white));
                mButtonRecordText.setTextColor(getResources().getColor(R.color.white));
            }
            return false;
        });

        // A normal tap records with the low-space warning enabled.
        mButtonRecord.setOnClickListener(v -> {
            recordToggle(false);
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupEffectsButton(){
        mEffectsButton = (LinearLayout)mRootView.findViewById(R.id.button_effects);
        mEffectsButtonText = (TextView)mRootView.findViewById(R.id.button_effects_text);
        mEffectsCloseButton = (ImageView)mRootView.findViewById(R.id.pads_screen_effect_menu_close_button);

        // Press feedback only; returning false keeps the click listener working.
        mEffectsButton.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                mEffectsButtonText.setTextColor(getResources().getColor(R.color.new_app_main));
            }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                mEffectsButtonText.setTextColor(getResources().getColor(R.color.white));
            }
            return false;
        });

        // Opening effects hides the preset selector and top menu; the close button restores both.
        mEffectsButton.setOnClickListener(v -> {
            mEffectsPanel.setVisibility(View.VISIBLE);
            mPresetSelector.setVisibility(View.GONE);
            mTopMenu.setVisibility(View.GONE);
        });

        mEffectsCloseButton.setOnClickListener(v -> {
            mEffectsPanel.setVisibility(View.GONE);
            mPresetSelector.setVisibility(View.VISIBLE);
            mTopMenu.setVisibility(View.VISIBLE);
        });
    }

    // recordToggle
    private void recordToggle(boolean forceRecord) {
        // Starting needs a playable preset, but a running recording can always be stopped.
        if (!mIsCurrentPresetDownloaded && !mIsRecording) return;
        // Without storage permission nothing happens here; onExternalStoragePermissionsGranted
        // calls this again after the grant.
        if (!((PadsActivity) getActivity()).checkExternalStoragePermissions(PadsActivity.EXTERNAL_STORAGE_ACCESS_ACTION_START_RECORD)){
            return;
        }

        // try to create records folder
        File dir = ExternalStorageDirsManager.getRecordsDir(getContext());
        if (!dir.exists()) {
            dir.mkdirs();
            dir.mkdir();
        }

        // check if folder exists
        if (!dir.exists()) {
            Toast.makeText(getContext(), R.string.recording_toast_IOError, Toast.LENGTH_LONG).show();
            return;
        }

        // check available space
        StatFs stat = new StatFs(dir.getAbsolutePath());
        // Free bytes are block size times available blocks, both widened to long so large volumes
        // do not overflow int.
        long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();

        // check if we have an available space and show warning dialog if needed
        if (!mIsRecording && !forceRecord) {
            if(!PreferenceUtil.isNotShowSpaceLeftWarning(getContext())) {
                // Warns when free bytes are below the configured minutes times 60 times the sample
                // rate; e.g. with 10 minutes and a rate of 44100 the threshold is 26,460,000
                // bytes, and the dialog shows the remaining whole minutes by integer division.
                if (bytesAvailable < getResources()
                        .getInteger(R.integer.pref_min_space_minutes) * 60L * (AudioUtils.AUDIO_SAMPLE_RATE)) {

                    final SpaceLeftDialog dialog = new SpaceLeftDialog(getContext(),
                            (bytesAvailable / (AudioUtils.AUDIO_SAMPLE_RATE * 60)));

                    dialog.setOnSaveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recordToggle(true);
                            dialog.dismiss();
                        }
                    });

                    dialog.setOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel also turns the warning off for later recordings before
                            // recording anyway.
                            PreferenceUtil.setNotShowSpaceLeftWarning(getContext());
                            recordToggle(true);
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                    // Recording waits for the user's choice in the dialog.
                    return;
                }
            }
        }

        // finally start recording or stop recording
        if (!mIsRecording) {
            mRecordFile = new File(dir, getString(R.string.pref_temp_file_name) + getString(R.string.const_wav_extension));

            // Picks the first free name: the plain temp name, then " (1)", " (2)" and so on.
            int i = 1;
            while (mRecordFile.exists()) {
                mRecordFile = new File(dir, getString(R.string.pref_temp_file_name) + " (" + i + ")" + getString(R.string.const_wav_extension));
                i++;
            }

            // start recording
            NativeSoundPlayer.recordStart(mRecordFile.getAbsolutePath());
            mRecordPreset = mCurrentPreset;

            // reset padsPressedFlag
            PadController.wasAnyPadPressed = false;

            // animate elements and change flags to "record is ON"
            mButtonRecordImage.setImageResource(R.drawable.btn_record_active);
            mButtonRecordImage.setColorFilter(getResources().getColor(R.color.new_app_main));
            mButtonRecordText.setTextColor(getResources().getColor(R.color.new_app_main));
        } else {
            // stop record
            NativeSoundPlayer.recordStop(mRecordFile.getAbsolutePath());

            // animate elements and change flags to "record is OFF"
            mButtonRecordImage.setImageResource(R.drawable.btn_record);
            mButtonRecordImage.setColorFilter(getResources().getColor(R.color.white));
            mButtonRecordText.setTextColor(getResources().getColor(R.color.white));

            // The file is tagged with the id of the preset recorded, not the one shown now.
            Util.addPresetIdToWavFile(mRecordFile.getAbsolutePath(), mRecordPreset.id);

            // present save dialog only if anything was recorded
            if (PadController.wasAnyPadPressed) {
                showSaveRecordDialog(mRecordFile);
            }
        }
        mIsRecording = !mIsRecording;
    }

    /**
     * Builds a default name from the recorded preset's name, e.g. "Deep House 1"; when "Deep House
     * 1.wav" exists, the loop checks "Deep House 1" once more and then "Deep House 2", and so on
     * until a name is free.
     */
    public void showSaveRecordDialog(File mRecordFile) {

        // get preset name
        String presetName = mRecordPreset.name;
        File dir = ExternalStorageDirsManager.getRecordsDir(getContext());

        // generate unique filename for the record file based on preset name
        File[] files = dir.listFiles();
        String potentialFilename = presetName + " 1";

        int i = 1;
        while(MiscUtils.doesFileExist(files, potentialFilename + ".wav")){
            potentialFilename = presetName + " " + i;
            i++;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        // The dialog is created once and reused; only its file parameters change per recording.
        if(mSaveShareRecordDialog == null) {
            mSaveShareRecordDialog =
                    new SaveShareRecordDialog(((PadsActivity) getActivity()).getSaveRecordDialogView(),
                            ((PadsActivity) getActivity()).getEnterTextDialogView(),
                            getActivity());
        }

        mSaveShareRecordDialog.setFileParams(
                mRecordFile,
                dir.getAbsolutePath(),
                ExternalStorageDirsManager.getVideosDir(getContext()).getAbsolutePath(),
                potentialFilename,
                presetName,
                bitmap,
                getString(
                        R.string.share_text_createdWith,
                        getString(R.string.pref_app_name),
                        "http://www.music-app.example/?utm_source=video_sharing&utm_medium=android&utm_term=video&utm_campaign=video_sharing"),
                getString(R.string.pref_app_name),
                mRecordPreset.image,
                false);
        mSaveShareRecordDialog.show();

    }

    /**
     * Clears the shown flag so the welcome light show can run again, subject to the same checks as
     * the first run.
     */
    public void restartWelcomeAnimation(){
        mLightShowManager.setLightShowWelcomeShown(false);
        startWelcomeAnimation();
    }

    /**
     * Plays a single press and release on pad 0 once per welcome cycle, only after the player has
     * started and only while the light show is enabled.
     */
    public void startWelcomeAnimation() {

        // if resume was performed before sounds were attached - skip it
        if(!mWelcomeAnimationReadyToPlay) {
            return;
        }

        // do nothing if activity is detached
        if(getActivity() == null){
            return;
        }

        // check if animation was already displayed, if not - play it
        if (!mLightShowManager.isLightShowWelcomeShown() && mLightShowManager.isLightShowEnabled()) {
            mLightShowAnimator.padPressed(0, true);
            mLightShowAnimator.padReleased();
            mLightShowManager.setLightShowWelcomeShown(true);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // The listener added here is removed in onPause, so purchase events only arrive while
        // visible; ownership is also checked directly since changes during the pause were missed.
        getPurchasesRepository().addOnStateChangedListener(mOnStateChangedListener);
        checkIsNoAdsOwned();
        hideBannerIfRemoved(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        getPurchasesRepository().removeOnStateChangedListener(mOnStateChangedListener);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if(mLightShowAnimator != null) {
            mLightShowAnimator.recycle();
        }

        if(mSaveShareRecordDialog != null) {
            mSaveShareRecordDialog.onDestroy();
        }

        // Drops a pending delayed player start so it cannot run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The banner helper is null when loadPreset failed in onCreateView.
     */
    public void hideBannerIfRemoved(Context context){
        // banner is not created when the preset could not be loaded
        if(mAdBannerUtil != null){
            mAdBannerUtil.hideBannerIfRemoved(context);
        }
    }

    @Override
    public boolean onBackPressed(){
        if(mSaveShareRecordDialog != null){
            if(mSaveShareRecordDialog.onBackPressed()){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onExternalStoragePermissionsGranted(int externalStorageAccessPermissionAction){
        // Resumes the record start that was waiting for the storage permission.
        if (externalStorageAccessPermissionAction == PadsActivity.EXTERNAL_STORAGE_ACCESS_ACTION_START_RECORD){
            recordToggle(false);
        }
    }

    private void setupPrevNextPresetButtons(){
        mNextPreset.setOnClickListener(v -> loadNextPreset());

        mPrevPreset.setOnClickListener(v -> loadPrevPreset());
    }

    /**
     * Preset switching is ignored unless the fragment is at least started; a null result from the
     * carousel leads to the not-found toast in loadPreset.
     */
    private void loadNextPreset(){
        if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)){
            loadPreset(PresetsCarouselManager.getNextPreset(getContext()));
        }
    }

    private void loadPrevPreset(){
        if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)){
            loadPreset(PresetsCarouselManager.getPrevPreset(getContext()));
        }
    }

    /**
     * Stores the remove-ads flag in default preferences and hides the banner, the latter only when
     * the view and banner helper exist.
     */
    private void checkIsNoAdsOwned() {
        if(getPurchasesRepository().isNoAdsOwned()){
            SharedPreferences.Editor sPrefEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            sPrefEditor.putBoolean(getString(R.string.pref_item_remove_ads), true);
            sPrefEditor.apply();
            if(mRootView != null && mAdBannerUtil != null){
                mAdBannerUtil.hideBannerIfRemoved(getActivity());
            }
        }
    }
}
