/*
 * Shows the main preset menu: a pull-to-refresh list backed by PresetsAdapter, fed from
 * DataProvider's presets, with a type selector that reloads the list. Tapping a preset opens it in
 * a PadsFragment that replaces the main container, possibly after a required-app screen or a
 * sponsored ad. If its files are not on the device, a preview fragment opens over the full-screen
 * container instead. Each item's "more" popup offers the preview and a favourites toggle. The
 * fragment also listens to back-stack changes to restore the activity's title and menu animations,
 * and a static flag defers opening a preset until onResume when the activity's state has already
 * been saved.
 */
package com.calrozo.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.calrozo.activity.PadsActivity;
import com.calrozo.adapter.PresetsAdapter;
import com.calrozo.data.DataProvider;
import com.calrozo.data.dto.Preset;
import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;
import com.calrozo.network.PresetsGetTask;
import com.calrozo.ui.view.OnPresetTypeSelectedListener;
import com.calrozo.ui.view.PresetForInstallView;
import com.calrozo.ui.view.PresetTypeSelectorView;
import com.calrozo.ui.view.PullToRefreshListView;
import com.calrozo.managers.FavouritePresetsManager;
import com.calrozo.util.GoogleMediationAdsUtils;
import com.calrozo.util.PreferenceUtil;
import com.calrozo.util.PresetChecker;
import com.calrozo.util.Util;

import java.util.List;

public class NewMenuFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {

    /**
     * Assigned in onCreateView; the list, popup, refresh and selector callbacks and onDetach all
     * read this field rather than a local copy.
     */
    PresetsAdapter adapter;
    /**
     * Static, so it is shared by every instance and outlives a re-created fragment; openPreset
     * sets it when PadsActivity.instanceStateSaved is true, and onResume checks it to retry the
     * open.
     */
    private static boolean mOpenPresetPending = false;

    public NewMenuFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so the manager stops calling back once the
        // fragment is destroyed.
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Requires onCreateView to have run, since it writes to the adapter created there.
        adapter.isDetached = true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        final View root = inflater.inflate(R.layout.new_fragment_menu, null);

        // A fresh start clears any pending open left in the static flag; on re-creation the flag
        // is kept so onResume can still open the preset, and the activity's top menu state is
        // restored.
        if(savedInstanceState == null){
            mOpenPresetPending = false;
        } else {
            ((PadsActivity)getActivity()).fixTopMenuStateAfterReCreate();

            // This listener is never removed, so it fires on every global layout of the root;
            // getActivity() can be null on passes after detach, hence the check.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final PadsActivity padsActivity = (PadsActivity) getActivity();
                    if (padsActivity != null) {
                        padsActivity.animAppearSideMenuButton();
                    }
                }
            });
        }

        ((PadsActivity)getActivity()).setTitle(getString(R.string.ID_MENU));

        GoogleAnalyticsUtil.trackOpenPage(getActivity(), "Menu");

        final PullToRefreshListView lv = (PullToRefreshListView) root.findViewById(R.id.menu_presets_view);
        // The list height is sent to the adapter on every layout pass, so size changes are
        // tracked; the root width below is sent only once.
        lv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adapter.setContainerHeight(lv.getHeight());
            }
        });

        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adapter.setMainContainerWidth(root.getWidth());
                // Removing itself after the first call means the adapter only gets the width from
                // the first layout.
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        List<Preset> objects = DataProvider.getPresets();

        // The presets pass through insertStubForNonPresetViews before reaching the adapter; tapped
        // list positions are mapped back below with TOP_OF_THE_LIST_VIEWS_COUNT.
        adapter = new PresetsAdapter(getActivity(), PresetsAdapter.insertStubForNonPresetViews(objects));
        // The tapped item's Preset comes in as the listener's param; the popup has two entries:
        // entry 0 opens the preview, and entry 1 adds or removes the favourite depending on the
        // state when the popup opened.
        adapter.setOnShowMoreClickListener(new ParameterClickListener() {
            @Override
            public void onClick(final View v) {
                final Preset preset = (Preset) getParam();

                // Favourites are keyed by the id as a string, e.g. id 42 becomes "42".
                final String presetId = preset.id + "";
                final String[] values = new String[2];
                values[0] = getString(R.string.preset_popup_show_preview);

                boolean isPresetInFavourites = false;
                if (!FavouritePresetsManager.isPresetFavourite(presetId)) {
                    values[1] = getString(R.string.preset_popup_add_to_favourites);
                } else {
                    values[1] = getString(R.string.preset_popup_remove_from_favourites);
                    isPresetInFavourites = true;
                }

                final ListPopupWindow listPopupWindow = new ListPopupWindow(getActivity());
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.popup_list_item, values);
                listPopupWindow.setAdapter(arrayAdapter);
                listPopupWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.ldp_popup_menu_iem_width));

                // A final copy lets the item listener read it; the favourite state is fixed when
                // the popup is built, not read again on click.
                final boolean finalIsPresetInFavourites = isPresetInFavourites;
                listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                        if (position == 0) {
                            navigateToPreviewScreen(preset);
                            GoogleAnalyticsUtil.trackOpenPresetPageMoreButtonClickedForPreset(getActivity(), preset.name);
                        }

                        // Adding does not reload the list, but removing does, so a removed preset
                        // leaves the favourites view at once if that view is showing.
                        if (position == 1 && !finalIsPresetInFavourites) {
                            FavouritePresetsManager.addPresetToFavourites(getActivity(), presetId);
                            GoogleAnalyticsUtil.trackAddToFavouriteMoreButtonClickedForPreset(getActivity(), preset.name);
                        }
                        else if (position == 1 && finalIsPresetInFavourites) {
                            FavouritePresetsManager.removePresetFromFavourites(getActivity(), presetId);
                            GoogleAnalyticsUtil.trackRemoveFromFavouriteMoreButtonClickedForPreset(getActivity(), preset.name);
                            refreshFavouritesList();
                        }

                        // Every selection closes the popup, including positions matched by neither
                        // branch.
                        listPopupWindow.dismiss();
                    }
                });

                // Anchored to the tapped view, so the popup opens beside the item's more button.
                listPopupWindow.setAnchorView(v);
                listPopupWindow.show();
            }
        });

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (position >= 0) {
                    // List positions count the rows above the presets; e.g. if
                    // TOP_OF_THE_LIST_VIEWS_COUNT were 1, position 3 maps to adapter item 2, while
                    // a header tap gives a negative index and is ignored.
                    int presetPosition = position - PresetsAdapter.TOP_OF_THE_LIST_VIEWS_COUNT;

                    if (presetPosition >= 0) {

                        final Preset preset = adapter.getItem(presetPosition);

                        // The tap is recorded in preferences before any other step, then the
                        // adapter is asked to redraw.
                        PreferenceUtil.setPresetUsed(getActivity(), preset.id);

                        adapter.notifyDataSetChanged();

                        // no auto download
                        final boolean presetExist = PresetChecker.checkPresetExistNoDownload(getActivity(), preset );

                        // Only presets whose files are already present are opened; any other
                        // preset goes to the preview screen instead.
                        if (presetExist) {
                            // Covers the tap arriving after the fragment has lost its activity or
                            // manager.
                            if (getActivity() != null && getFragmentManager() != null) {
                                // A true result means the install screen was just shown, so
                                // nothing else happens on this tap.
                                if (!checkAndShowRequiredApp(preset)) {
                                    // no required app or it is already installed
                                    PreferenceUtil.setCurrentPresetId(getActivity(), preset.id);

                                    // The sponsored screen is recorded for this id before the ad
                                    // is shown; the preset then opens only through the ad
                                    // callback, which casts its param to Preset.
                                    if (PresetChecker.shouldShowSponsoredScreen(getActivity(), preset)) {
                                        MiscUtils.log("Showing admob from main menu", false);
                                        PresetChecker.saveShownSponsoredScreen(getActivity(), preset.id);

                                        GoogleMediationAdsUtils.getInstance().showAlertAndAd(getActivity(), preset, new ParameterClickListener() {
                                            @Override
                                            public void onClick(final View v) {
                                                doPresetAction((Preset) getParam());
                                            }
                                        });
                                    } else {
                                        // When no sponsored screen is due, a sponsored preset
                                        // still has its counter incremented before it opens.
                                        if (preset.isSponsored()) {
                                            PresetChecker.incSponsoredPresetCounter(getActivity(), preset.id);
                                        }

                                        // openPreset takes no preset; it reads the id just stored
                                        // by setCurrentPresetId.
                                        openPreset();
                                    }
                                }
                            }
                        } else {
                            navigateToPreviewScreen(preset);
                        }
                    }
                }
            }
        });


        lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new PresetsGetTask(getActivity()) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(final Boolean success) {
                        super.onPostExecute(success);

                        // The pull-to-refresh state ends whether or not the task succeeded.
                        lv.onRefreshComplete();

                        // On success, the presets file named by pref_presets_file_name is parsed
                        // again and the adapter reloads with its current type; getActivity() can
                        // be null if the fragment left while the task ran, and parse errors are
                        // only printed.
                        if (success) {
                            if (getActivity() != null) {
                                try {
                                    DataProvider.parsePresetsFile(getActivity(),
                                            getString(R.string.pref_presets_file_name),
                                            true);
                                    List<Preset> objects = DataProvider.getPresets();
                                    adapter.changePresetType(getActivity(), adapter.getCurrentPresetType(), objects );
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }.execute();
            }
        });

        bindPresetTypeSelectorView(adapter);

        return root;
    }

    private void bindPresetTypeSelectorView(final PresetsAdapter adapter){
        // The selector view belongs to the adapter; picking a type reloads the adapter with that
        // type and all presets from DataProvider.
        PresetTypeSelectorView presetTypeSelectorView = adapter.getPresetTypeSelectorView();
        presetTypeSelectorView.setOnPresetTypeSelectedListener(new OnPresetTypeSelectedListener() {
            @Override
            public void OnPresetTypeSelected(int type) {
                adapter.changePresetType(getActivity(), type, DataProvider.getPresets() );
            }
        });
    }

    // reloads the favourites list (type 2) after a preset was added or removed
    private void refreshFavouritesList(){
        // While another type is showing, nothing reloads, because that list does not depend on
        // favourites.
        if(adapter.getCurrentPresetType() == PresetTypeSelectorView.PRESET_TYPE_FAVOURITES){
            adapter.changePresetType(getActivity(), PresetTypeSelectorView.PRESET_TYPE_FAVOURITES, DataProvider.getPresets());
        }
    }

    // true - if app is not installed and installing screen was shown
    boolean checkAndShowRequiredApp(final Preset preset) {
        boolean shownRequiredAppScreen = false;

        // A preset without a required app never shows the install screen, so this returns false.
        if (preset.requiredApp == null) {
            MiscUtils.log("requiredapp for preset: " + preset.name + " = null", false);
        } else {
            MiscUtils.log("requiredapp for preset: " + preset.name + " is: " + preset.requiredApp.androidAppId, false);

            // The install screen appears only when the required package is missing from the
            // device.
            if (!Util.checkIsPackageInstalled(getActivity(), preset.requiredApp.androidAppId)) {
                final PresetForInstallView presetForInstallView = new PresetForInstallView(getActivity());

                // The locale key is the first two letters of the language code, e.g. "en".
                String systemLocaleString = getActivity().getResources().getConfiguration().locale.getLanguage().substring(0, 2);

                String name = preset.requiredApp.getNameStringForLocale(systemLocaleString);
                String description = preset.requiredApp.getDescriptionStringForLocale(systemLocaleString);

                // Registered with the activity so that a back press closes the install view.
                Runnable onBackClickListener = new Runnable() {
                    @Override
                    public void run() {
                        presetForInstallView.close();
                    }
                };

                ((PadsActivity) getActivity()).registerOnBackClickListener(onBackClickListener);
                presetForInstallView.showSelf(getActivity(), ((PadsActivity) getActivity()).getMyRootView(), name,
                        description, preset.requiredApp.androidAppId, preset.requiredApp.appCover, preset.requiredApp.appIcon);

                shownRequiredAppScreen = true;
            }
        }

        return shownRequiredAppScreen;
    }

    private void doPresetAction(final Preset preset) {
        openPreset();
    }

    private void openPreset() {
        // After the activity has saved its state, a fragment commit would throw
        // IllegalStateException, so the open is deferred through the static flag until onResume.
        if(PadsActivity.instanceStateSaved) {
            mOpenPresetPending = true;
        } else {
            mOpenPresetPending = false;

            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                final PadsActivity activity = (PadsActivity) getActivity();
                // Every back-stack entry is popped synchronously before the replace, so the pads
                // screen ends up with no menu or preview entries above it.
                while (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStackImmediate();
                }
                // No animations; the PadsFragment is built for the preset id stored in
                // preferences.
                manager.beginTransaction().setCustomAnimations(0, 0).replace(R.id.container,
                        PadsFragment.getInstance(PreferenceUtil.getCurrentPresetId(activity))).commit();
                activity.animateToTop();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes an open that was deferred while the activity's state was saved.
        if(mOpenPresetPending){
            openPreset();
        }
    }

    private void navigateToPreviewScreen(final Preset preset) {
        // The tag check stops a second preview from being stacked over one already shown.
        if (getFragmentManager().findFragmentByTag("preset_preview_tag") == null) {
            final PresetPreviewFragment presetPreviewFragment = new PresetPreviewFragment();
            // The preview's click callback reloads the favourites list, so favourite changes made
            // there show up here.
            presetPreviewFragment.setPresetParams(preset, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    refreshFavouritesList();
                }
            });
            // Added over the full-screen container and pushed onto the back stack, so a back press
            // removes it and triggers onBackStackChanged.
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.from_top, 0, 0, R.animator.to_top)
                    .add(R.id.fullscreen_container, presetPreviewFragment, "preset_preview_tag")
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Stores the downloaded preset's id as current and runs the same pop-all-and-replace as
     * openPreset. Instead of deferring, it catches and logs the IllegalStateException raised when
     * the state was already saved.
     */
    public void onPresetDownloaded(final int presetId) {
        // Returns early when the fragment has no activity or the activity is finishing, since the
        // fragment manager and preferences need a live activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            final FragmentManager manager = getFragmentManager();
            final Activity activity = getActivity();
            if (manager != null) {
                PreferenceUtil.setCurrentPresetId(getActivity(), presetId);
                while (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStackImmediate();
                }
                manager.beginTransaction().setCustomAnimations(0, 0)
                        .replace(R.id.container, PadsFragment.getInstance(PreferenceUtil.getCurrentPresetId(activity))).commit();
                ((PadsActivity) activity).animateToTop();
            }
        } catch (IllegalStateException e) {
            MiscUtils.log("Prevented crash because of working with fragment after onSaveInstanceState (onPresetDownloaded)", false);
        }
    }

    @Override
    public void onBackStackChanged() {
        final PadsActivity padsActivity = (PadsActivity) getActivity();

        if (getFragmentManager() != null) {
            // One entry left means the stack is back at the menu, so the menu title, menu
            // animation and side button are restored.
            if (getFragmentManager().getBackStackEntryCount() == 1) {
                padsActivity.setTitle(getString(R.string.ID_MENU));
                padsActivity.animMenu();
                padsActivity.animAppearSideMenuButton();
            }
        }
        if (getFragmentManager() != null) {
            // With two entries and the settings fragment present, the title switches to the
            // settings title.
            if (getFragmentManager().getBackStackEntryCount() == 2) {
                if (getFragmentManager().findFragmentByTag("settings_tag") != null) {
                    ((PadsActivity) getActivity()).setTitle(getString(R.string.ID_SETTINGS_TITLE));
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
