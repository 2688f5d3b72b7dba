/*
 * Lists all presets in a pull-to-refresh list and switches the app to PadsFragment for the tapped
 * preset. A tap records the preset as used, and if its required app is not installed it shows an
 * install overlay and stops there. Otherwise PresetChecker either reports the preset as already
 * present or downloads it and calls back; both paths store it as the current preset, clear the
 * back stack and replace the container with PadsFragment. Pulling down fetches the preset list
 * again, re-parses the presets file and installs a new adapter.
 */
package com.calrozo.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calrozo.activity.PadsActivity;
import com.calrozo.adapter.PresetsAdapter;
import com.calrozo.data.DataProvider;
import com.calrozo.data.dto.Preset;
import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;
import com.calrozo.network.PresetsGetTask;
import com.calrozo.ui.view.PresetForInstallView;
import com.calrozo.ui.view.PullToRefreshListView;
import com.calrozo.util.PreferenceUtil;
import com.calrozo.util.PresetChecker;
import com.calrozo.util.Util;

public class PresetsFragment extends Fragment{

    /**
     * Replaced after each successful refresh; the item click listener reads this field, so it
     * always looks up rows in the current adapter.
     */
    PresetsAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final PullToRefreshListView lv = (PullToRefreshListView)inflater.inflate(R.layout.fragment_presets, container, false);

        ((PadsActivity)getActivity()).setTitle(getString(R.string.ID_PRESETS_TITLE));

        adapter = new PresetsAdapter(getActivity(), DataProvider.getPresets());

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Only non-negative positions are looked up in the adapter.
                if(position >= 0) {
                    final Preset preset = adapter.getItem(position);
                    PreferenceUtil.setPresetUsed(getActivity(), preset.id);

                    // A preset with no required app skips the install check and goes straight to
                    // the download or open path.
                    if(preset.requiredApp == null) {
                        Log.e("DP24", "requiredapp for preset: " + preset.name + " = null");
                    } else {
                        Log.e("DP24", "requiredapp for preset: " + preset.name + " is: " + preset.requiredApp.androidAppId);
                        if(!Util.checkIsPackageInstalled(getActivity(), preset.requiredApp.androidAppId)) {
                            final PresetForInstallView presetForInstallView = new PresetForInstallView(getActivity());

                            // Only the first two letters of the language are used to pick the
                            // app's localised name and description, e.g. "en".
                            String systemLocale = getActivity().getResources().getConfiguration().locale.getLanguage().substring(0,2);

                            String appTitle = preset.requiredApp.getNameStringForLocale(systemLocale);
                            String appIntro = preset.requiredApp.getDescriptionStringForLocale(systemLocale);

                            String androidAppId = preset.requiredApp.androidAppId;

                            // Registered with PadsActivity so the back button closes the install
                            // overlay.
                            Runnable onBackClickListener = new Runnable() {
                                @Override
                                public void run() {
                                    presetForInstallView.close();
                                }
                            };

                            ((PadsActivity)getActivity()).registerOnBackClickListener(onBackClickListener);

                            presetForInstallView.showSelf(getActivity(),
                                    ((PadsActivity)getActivity()).getMyRootView(),
                                    appTitle,
                                    appIntro,
                                    androidAppId,
                                    preset.requiredApp.appCover,
                                    preset.requiredApp.appIcon);
                            // The preset is neither opened nor downloaded while its required app
                            // is missing.
                            return;
                        }
                    }


                    // Redraws the rows after setPresetUsed has changed the stored state.
                    adapter.notifyDataSetChanged();

                    // Kept so the download callback can check whether this fragment is still
                    // attached when it fires.
                    final PresetsFragment tempLink = PresetsFragment.this;

                    // The callback runs only when a download finishes; a true result means the
                    // preset is already present and is handled below instead.
                    boolean presetExist = PresetChecker.checkPresetExist(getActivity(), preset, new PresetChecker.OnPresetDownloaded() {
                        @Override
                        public void onDownloaded() {
                            if(tempLink.getActivity() != null) {
                                PreferenceUtil.setCurrentPresetId(getActivity(), preset.id);
                                //set tab PadsFragment
                                if (getFragmentManager() != null) {
                                    // Empties the whole back stack first, so PadsFragment becomes
                                    // the only screen in the container; setCustomAnimations(0, 0)
                                    // swaps it without animation.
                                    while (getFragmentManager().getBackStackEntryCount() > 0) {
                                        getFragmentManager().popBackStackImmediate();
                                    }

                                    getFragmentManager().beginTransaction()
                                            .setCustomAnimations(0, 0)
                                            .replace(R.id.container, PadsFragment.getInstance(PreferenceUtil.getCurrentPresetId(getActivity()))).commit();

                                    ((PadsActivity)getActivity()).animateToTop();
                                }
                            }
                        }
                    }, false);

                    // Same switch to PadsFragment as in the download callback, for a preset that
                    // needs no download.
                    if(presetExist) {
                        if(tempLink.getActivity() != null) {
                            PreferenceUtil.setCurrentPresetId(getActivity(), ((Preset) adapter.getItem(position)).id);
                            //set tab PadsFragment
                            if (getFragmentManager() != null) {
                                while (getFragmentManager().getBackStackEntryCount() > 0) {
                                    getFragmentManager().popBackStackImmediate();
                                }

                                getFragmentManager().beginTransaction()
                                        .setCustomAnimations(0, 0)
                                        .replace(R.id.container, PadsFragment.getInstance(PreferenceUtil.getCurrentPresetId(getActivity()))).commit();

                                ((PadsActivity) getActivity()).animateToTop();
                            }
                        }
                    }
                }
            }

        });

        // The refresh spinner is stopped whatever the result; the list is rebuilt only on success
        // and while the fragment is still attached.
        lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new PresetsGetTask(getActivity()) {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        super.onPostExecute(success);
                        lv.onRefreshComplete();

                        if (success && getActivity() != null) {
                            try {
                                DataProvider.parsePresetsFile(getActivity(),
                                        getString(R.string.pref_presets_file_name), true);
                                // A new adapter is created and set instead of updating the old
                                // one; any parse error is printed and the old list stays in place.
                                adapter = new PresetsAdapter(getActivity(), DataProvider.getPresets());
                                lv.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.execute();
            }
        });


        GoogleAnalyticsUtil.trackOpenPage(getActivity(), "Presets");

        return lv;

    }

}
