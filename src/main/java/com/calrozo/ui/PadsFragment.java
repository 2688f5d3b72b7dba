/*
 * Shows one preset as a grid of twelve touch pads with a pitch slider, a hold toggle and an ad
 * banner, and binds to the Play billing service to learn whether ads were removed. Loading runs in
 * a fixed order: onCreateView reads the preset and calls attachSoundsToButtons, which stops the
 * player and starts ConvertTask on a pool thread. Its onPostExecute calls completeAttach, which
 * gives each pad view a PadController as its tag and schedules the native player to start one
 * second later. rootView, currentPreset and mPads are shared by these steps, and rootView being
 * null means no view exists yet.
 */
package com.calrozo.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.calrozo.activity.PadsActivity;
import com.calrozo.controller.PadController;
import com.calrozo.data.DataProvider;
import com.calrozo.data.dto.Pad;
import com.calrozo.data.dto.Preset;
import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;
import com.calrozo.myutillibrary.otherUtils.ToastFactory;
import com.calrozo.myutillibrary.systemUtils.MyThreadPool;
import com.calrozo.sound.NativeSoundPlayer;
import com.calrozo.sound.RawSampleData;
import com.calrozo.util.InAppServiceConnection;
import com.calrozo.util.MiddleSeekBar;
import com.calrozo.util.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class PadsFragment extends Fragment{

    /**
     * Bundle key under which getInstance stores the preset id that onCreateView reads back.
     */
    private static final String ARG_PRESET_ID = "presetId";
    /**
     * Read when the banner is built in onCreateView, so it needs a value before that runs.
     */
    public static String ADMOB_UNIT_ID,
        GOOGLE_MEDIATION_SPONSORED_UNIT_ID,
        ADMOB_DOWNLOAD_UNIT_ID;
    /**
     * Chooses between a NativeExpressAdView and a smart banner AdView in onCreateView.
     */
    public static boolean USE_NATIVE_ADS = false;

    private View rootView;
    private List<Pad> mPads;
    private Preset currentPreset;
    AdView mAdView;
    NativeExpressAdView mNativeAdView;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Starts from the saved preference in onCreateView and is set to true by the billing listener
     * once ads are removed.
     */
    boolean removeAds;

    /**
     * Array position is the pad index: entry 0 becomes "PAD 01" and is matched with mPads.get(0),
     * so mPads needs at least twelve entries.
     */
    private int[] BUTTONS = {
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
            R.id.llButton11
    };

    /**
     * Puts the preset id in the fragment arguments rather than a field, since the framework keeps
     * arguments when it recreates the fragment.
     */
    public static PadsFragment getInstance(int presetId) {

        PadsFragment frag = new PadsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PRESET_ID, presetId);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Public entry point for swapping in a new pad list; until onCreateView has set rootView it
     * does nothing.
     */
    public void attachSoundsToButtons(List<Pad> newPads) {

        if (rootView == null) {
            return;
        }
        mPads = newPads;
        // Stops playback first; the player is only started again by startPlayerDelayed once
        // completeAttach has rebound every pad.
        NativeSoundPlayer.stopPlayer();
        // Needs currentPreset already set, because its id is dereferenced here.
        PreferenceUtil.setPresetUsed(getActivity(), currentPreset.id);
        convertPresetFrequency();
    }

    /**
     * Prepares the preset's sample files off the UI thread and reports true only when they could
     * be handed to the converter.
     */
    private class ConvertTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {

            Activity activity = getActivity();
            // The fragment may be detached by the time the task runs, so there is no context to
            // resolve files against.
            if (activity == null) {
                return false;
            }

            // Each preset keeps its samples in an app-private directory named after its numeric
            // id, for example filesDir/7 for preset 7.
            File presetDir = new File(activity.getFilesDir(), String.valueOf(currentPreset.id));
            // A directory that is missing here was just created, so there are no samples to
            // convert and this branch never reaches the return true below.
            if (!presetDir.exists()) {
                presetDir.mkdirs();
                presetDir.mkdir();

                //try to read the newly created preset directory
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(presetDir.getAbsolutePath());
                    fin.read();
                    fin.close();
                } catch(IOException e){
                    e.printStackTrace();
                    //analytics
                    ((PadsActivity) activity).getOnTrackAnalyticsListener()
                            .crashlyticsLogThrowable("Error whileloading preset "
                                    + presetDir.getAbsolutePath() + ", data: " + e.getMessage()
                                    + ", " + e.toString());
                    // Gives up early after logging, so onPostExecute shows the I/O error toast.
                    return false;
                } finally{
                    try{
                        if (fin != null) {
                            fin.close();
                            //analytics
                            ((PadsActivity) activity).getOnTrackAnalyticsListener()
                                    .crashlyticsLogThrowable("This is strange - file reported as non-existing, but read went OK");
                        }
                    } catch(IOException ex){
                        ex.printStackTrace();
                        //analytics
                        ((PadsActivity) activity).getOnTrackAnalyticsListener()
                                .crashlyticsLogThrowable("Error while loading preset (closing file) "
                                        + presetDir.getAbsolutePath() + ", data: " + ex.getMessage()
                                        + ", " + ex.toString());
                    }
                }
            } else {
                //load local files
                String fileNames[] = new String[BUTTONS.length];
                // Resolves one filename per button, so this throws if mPads holds fewer than
                // BUTTONS.length entries.
                for (int i = 0; i < fileNames.length; i++) {
                    fileNames[i] = mPads.get(i).getFilename(activity);
                }

                // The boolean argument is true only when the app's default sample rate is 44100;
                // the error string is resolved here while the fragment is attached.
                RawSampleData.tryConvertPresetToNativeFormat(activity,
                        presetDir.getAbsolutePath(), currentPreset.name,  fileNames,
                        PadsActivity.PROP_DEFAULT_SAMPLE_RATE == 44100,
                        ((PadsActivity)activity).getOnTrackAnalyticsListener(),
                        getString(R.string.error_converting_preset)
                );
                return true;
            }
            // Reached after the new-directory branch whether or not its read succeeded, so a
            // preset whose directory did not exist always reports failure.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean loadResult) {
            PadsActivity activity = (PadsActivity) getActivity();
            // The view or activity may be gone if the user left while the task ran; touching them
            // then would crash.
            if (rootView == null || activity == null) {
                return;
            }
            activity.setWaitPanelVisibility(View.INVISIBLE);
            if (!loadResult) {
                ToastFactory.makeText(activity,
                        activity.getString(R.string.preset_loading_io_error), Toast.LENGTH_LONG)
                        .show();
            }
            // Pads are attached even after a failed load, so the grid labels and controllers are
            // still refreshed.
            completeAttach();
        }
    }

    private void convertPresetFrequency() {

        ((PadsActivity)getActivity()).setWaitPanelVisibility(View.VISIBLE);
        ConvertTask convertTask = new ConvertTask();
        // Runs in parallel on the pool's primary queue rather than the default serial AsyncTask
        // executor.
        MyThreadPool.executeAsyncTaskParallel(convertTask, MyThreadPool.TASK_TYPE_PRIMARY);
    }

    private void completeAttach() {

        // Rebuilds the same per-preset path ConvertTask used and creates it if missing, so each
        // PadController receives a directory that exists.
        File presetDir = new File(getActivity().getFilesDir(), String.valueOf(currentPreset.id));
        if (!presetDir.exists()) {
            presetDir.mkdirs();
            presetDir.mkdir();
        }
        // Clears PadController's shared group and pad registries before re-registering all twelve
        // pads for this preset.
        PadController.clearGroups();
        PadController.clearPads();

        for (int i = 0; i < BUTTONS.length; i++) {

            PreferenceUtil.setPresetUsed(getActivity(), currentPreset.id);

            ViewGroup button = (ViewGroup) rootView.findViewById(BUTTONS[i]);

            String sampleFileName = mPads.get(i).getFilename(getActivity());
            // Keeps only the text after the last underscore, for example "kit_kick.wav" becomes
            // "kick.wav" and the label "PAD 01 kick"; a name whose only underscore is at index 0
            // is left whole.
            if (sampleFileName.lastIndexOf('_') > 0) {
                sampleFileName = sampleFileName.substring(sampleFileName.lastIndexOf('_') + 1, sampleFileName.length());
            }

            TextView textView = (TextView) button.findViewById(R.id.tvPad) ;
            textView.setText(String.format("PAD %02d %s", i+1, sampleFileName.replace(".wav","")));

            // Blocks focus on the children so each pad acts as a single touch target.
            button.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // The view tag holds the pad's controller; the touch listener reads it, so a pad stays
            // silent until this loop has stored one.
            PadController pad = (PadController) button.getTag();

            // Reuses an existing controller on later preset changes and builds a new one only the
            // first time.
            if (pad == null) {
                pad = new PadController(getActivity(), presetDir.getAbsolutePath(), mPads.get(i), i);
            } else {
                pad.setSound(getActivity(), presetDir.getAbsolutePath(), mPads.get(i), i);
            }
            button.setTag(pad);
        }

        startPlayerDelayed();
    }

    private void startPlayerDelayed() {
        // Created from onPostExecute on the UI thread, so the runnable is posted to the main
        // looper.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                NativeSoundPlayer.startPlayer();
                // Playback restarts at zero half-steps, matching a slider snapped to its middle.
                NativeSoundPlayer.setPitch(0);
                NativeSoundPlayer.setSideChainConfig(currentPreset.sidechainLevel, currentPreset.sidechainAttack, currentPreset.sidechainRelease);
            }
        };
        //wait 1 sec before opening the player
        handler.postDelayed(runnable, 1000);
    }

    public PadsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's layout params are not applied against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_pads, null);
        setHasOptionsMenu(true);

        //set up touch listener
        for (int i = 0; i < BUTTONS.length; i++) {

            final View button = rootView.findViewById(BUTTONS[i]);
            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    PadController pad = (PadController) view.getTag();

                    if (pad != null) {
                        // Only ACTION_DOWN and ACTION_UP change the pad's look and sound; other
                        // actions leave it as it is.
                        switch (motionEvent.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                view.findViewById(R.id.button).setBackgroundResource(R.drawable.pad_active);
                                view.findViewById(R.id.vMarker).setBackgroundColor(getResources().getColor(R.color.main_color));
                                pad.tap();
                                break;
                            case MotionEvent.ACTION_UP:
                                view.findViewById(R.id.button).setBackgroundResource(R.drawable.pad_inactive);
                                view.findViewById(R.id.vMarker).setBackgroundColor(getResources().getColor(R.color.text_grey));
                                pad.untap();
                                break;
                        }
                    }
                    // Consumes every event, including those before a controller exists, so this
                    // view keeps getting the gesture through to ACTION_UP.
                    return true;
                }
            });
        }

        //3. read bundle and display preset files
        currentPreset = DataProvider.getPresetById(getArguments().getInt(ARG_PRESET_ID));

        //show error if preset not found
        if (currentPreset == null) {

            // The preset-not-found message is formatted with the contact email string as its
            // argument.
            Toast.makeText(getActivity(), getString(R.string.ID_PRESET_NOT_FOUND, getString(R.string.pref_contact_email)), Toast.LENGTH_LONG).show();
            // Returns before the pitch controls, ads and analytics are set up, leaving a bare pad
            // grid.
            return rootView;
        }

        ((PadsActivity)getActivity()).setCurrentPreset(currentPreset);

        //display pads
        attachSoundsToButtons(currentPreset.padsInfo);

        // Each successful preset open is reported with the preset's name.
        GoogleAnalyticsUtil.trackOpenPreset(getActivity(), currentPreset.name);

        //3. on page opened analytics
        //open or home

        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.pref_is_onboarding_shown), false)) {

            // Counts the Home page only after onboarding has been shown; otherwise the onboarding
            // flow is expected to track it.
            GoogleAnalyticsUtil.trackOpenPage(getActivity(), "Home");
            MiscUtils.log("Tracking Home screen - not tracked in onboarding.", false);

        } else {
            MiscUtils.log("Not tracking Home screen - tracked in onboarding.", false);
        }

        //3. setup seek bar for pitch control
        final MiddleSeekBar seekPitch = ((MiddleSeekBar)rootView.findViewById(R.id.seekPitch));
        final ToggleButton toggleHold = ((ToggleButton)rootView.findViewById(R.id.toggleHold));

        seekPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // below the middle the pitch changes at half the rate used above it
                if (progress <= seekPitch.getMiddle()) {

                    // Division is in float and the cast truncates toward zero, so with a middle of
                    // 50, progress 30 gives -20/10 = -2 half-steps and progress 45 gives -0.5,
                    // which becomes 0.
                    int halfSteps = (int)((progress - seekPitch.getMiddle()) / 10f);
                    Log.d("DP24", "Pitch is: " + halfSteps + ", progress: " + progress + ", middle: " + seekPitch.getMiddle());
                    NativeSoundPlayer.setPitch(halfSteps);

                } else {

                    // With a middle of 50, progress 70 gives 20/5 = 4 half-steps, and progress 53
                    // gives 0.6, which truncates to 0.
                    int halfSteps = (int)((progress - seekPitch.getMiddle()) / 5f);
                    Log.d("DP24", "Pitch is: " + halfSteps + ", progress: " + progress + ", middle: " + seekPitch.getMiddle());
                    NativeSoundPlayer.setPitch(halfSteps);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Unless hold is on, the slider springs back to its middle on release; that
                // setProgress re-enters onProgressChanged with a zero offset and resets the pitch
                // to 0.
                if (!toggleHold.isChecked()) {
                    seekPitch.setProgress((int) seekPitch.getMiddle());
                }
            }
        });

        //add toggle listener
        toggleHold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Switching hold off releases a held pitch the same way, through onProgressChanged
                // at the middle.
                if (!checked) {
                    seekPitch.setProgress((int) seekPitch.getMiddle());
                }
            }
        });

        //4. add admob staff

        //ads check
        removeAds = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.pref_item_remove_ads), false);

        // Shared by both ad branches: full width and only as tall as the ad's own content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final FrameLayout parentLayout = (FrameLayout)rootView.findViewById(R.id.adParent);

        // The ad view is created and added even when ads are removed; only the request is skipped
        // and its parent container is hidden.
        if (USE_NATIVE_ADS) {
            mNativeAdView = new NativeExpressAdView(getActivity());
            mNativeAdView.setAdUnitId(getResources().getString(R.string.pref_native_ad_id_pads_fragment));
            float density = getResources().getDisplayMetrics().density;
            // getDimension returns pixels, and dividing by density converts to dp, so 240 px at
            // density 2.0 gives an ad height of 120 dp.
            float heightDp = (int)getResources().getDimension(R.dimen.native_ads_min_size);
            int heightFromApp = (int) (heightDp/density);
            mNativeAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, heightFromApp));
            parentLayout.addView(mNativeAdView, params);

            if (!removeAds) {
                AdRequest mAdRequest = new AdRequest.Builder()
                        .addTestDevice("672A70D6D96EC4B0DFECC9C5F1DAF207")
                        .addTestDevice("A16F32A8797D742B0A074021C0010A2C")
                        .addTestDevice("EB331B418C1C8164145226F2E3083D39")
                        .build();
                mNativeAdView.loadAd(mAdRequest);
            }
            else {
                ((View)mNativeAdView.getParent()).setVisibility(View.GONE);
            }
        }
        else {
            mAdView = new AdView(getActivity());
            mAdView.setAdUnitId(ADMOB_UNIT_ID);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            parentLayout.addView(mAdView, params);

            if (!removeAds) {
                AdRequest mAdRequest = new AdRequest.Builder()
                        .addTestDevice("672A70D6D96EC4B0DFECC9C5F1DAF207")
                        .addTestDevice("A16F32A8797D742B0A074021C0010A2C")
                        .addTestDevice("EB331B418C1C8164145226F2E3083D39")
                        .build();
                mAdView.loadAd(mAdRequest);
            } else {
                ((View)mAdView.getParent()).setVisibility(View.GONE);
            }
        }

        ((PadsActivity)getActivity()).hideSideMenuAndNavigationButton();

        return rootView;
    }

    /**
     * Binding here, before the view exists, lets the billing callback arrive at any point in the
     * lifecycle, which is why its listener checks rootView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires on recent
        // Android versions.
        serviceIntent.setPackage("com.android.vending");
        mServiceConn = new InAppServiceConnection(getActivity(),
                new InAppServiceConnection.InAppServiceListener() {
                    @Override
                    public void onAdsRemoved() {
                        removeAds = true;
                        // commit writes the flag synchronously, so later fragments read removeAds
                        // as true from their first onCreateView.
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(getString(R.string.pref_item_remove_ads), true).commit();
                        // Without a view there is nothing to hide; onCreateView will read the
                        // stored flag instead.
                        if (rootView != null) {
                            if (mAdView != null)
                                ((View)mAdView.getParent()).setVisibility(View.GONE);
                            if (mNativeAdView != null)
                                ((View)mNativeAdView.getParent()).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onServiceConnected(IInAppBillingService service) {
                        // Holds the billing interface only while bound; it is null again after a
                        // disconnect.
                        mService = service;
                    }

                    @Override
                    public void onServiceDisconnected() {
                        mService = null;
                    }
                });
        getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mServiceConn is non-null only if onCreate ran; this unbinds the connection bound there.
        if (mServiceConn != null) {
            getActivity().unbindService(mServiceConn);
        }
        // Each ad view exists only for the branch that onCreateView took, so both are null-checked
        // before being destroyed.
        if (mAdView != null)
            mAdView.destroy();
        if (mNativeAdView != null)
            mNativeAdView.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
