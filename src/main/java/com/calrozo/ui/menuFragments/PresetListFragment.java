/*
 * Shows the preset catalogue as a grid whose first cell is an ad flipper spanning the full row,
 * followed by the preset cards. Presets come from DataProvider; pull-to-refresh downloads them
 * again and reparses the presets file, and onResume reloads the list. Tapping a card opens the
 * preview activity, and a per-card menu offers the preview or toggles the favourite. Download
 * events from the application-wide manager refresh the cards only while the fragment is resumed.
 */
package com.calrozo.ui.menuFragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import com.calrozo.GenreApplication;
import com.calrozo.activity.PresetPreviewActivity;
import com.calrozo.adapter.PresetsAdapter;
import com.calrozo.data.DataProvider;
import com.calrozo.data.dto.Preset;
import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;
import com.calrozo.managers.FavouritePresetsManager;
import com.calrozo.myutillibrary.otherUtils.ToastFactory;
import com.calrozo.network.PresetsGetTask;
import com.calrozo.network.presetsDownloadManager.PresetsDownloadManager;
import com.calrozo.ui.R;
import com.calrozo.ui.view.AdsFlipper.AdsFlipperAd;
import com.calrozo.ui.view.AdsFlipper.AdsFlipperManager;
import com.calrozo.ui.view.AdsFlipper.AdsFlipperView;
import com.calrozo.util.PreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PresetListFragment extends TabBarNavigationFragment {

    private PresetsAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private AdsFlipperView mAdsFlipperView;
    private AdsFlipperManager mAdsFlipperManager;
    private PresetsDownloadManager mPresetsDownloadManager;

    /**
     * A single listener instance, so the same object added in onResume is the one removed in
     * onPause.
     */
    private final PresetsDownloadManager.OnPresetDownloadEventListener mOnPresetDownloadEventListener =
            new PresetsDownloadManager.OnPresetDownloadEventListener() {
                @Override
                public void onPresetDownloadCompleted(int presetId) {
                    // Redraws every card so the downloaded preset's state shows; the id is not
                    // used to target one item.
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPresetDownloadFailed(int presetId, String message) {
                    mAdapter.notifyDataSetChanged();
                    ToastFactory.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_preset_list, container, false);
        // Both managers come from the application and outlive this fragment, which is why its
        // listeners are removed in onPause and onDestroyView.
        GenreApplication app = (GenreApplication) getActivity().getApplication();
        mPresetsDownloadManager = app.getPresetsDownloadManager();
        mAdsFlipperManager = app.getAdsFlipperManager();

        mAdsFlipperView = new AdsFlipperView(getActivity());
        mAdsFlipperView.setActivity(getActivity());
        // RecyclerView layout params because the view is handed to the adapter as an item; its
        // full-width span comes from the lookup below.
        mAdsFlipperView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Applies the cached config now, then the listener applies later updates; setAds ignores a
        // null array.
        setAds(mAdsFlipperManager.getAdsConfig(getActivity()));
        mAdsFlipperManager.setOnAdsFlipperConfigUpdateListener(this::setAds);

        mAdapter = new PresetsAdapter(getActivity(), getPresets(), mAdsFlipperView,
                this::openPresetPreview, this::showMoreMenu);

        int spanCount = getResources().getBoolean(R.bool.ldp_user_2_columns_cards) ? 2 : 1;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 takes the whole row. For example, with 2 columns the first cell is 2
                // wide and every later cell is 1, so cards sit two per row beneath the ads.
                return position == 0 ? spanCount : 1;
            }
        });
        RecyclerView recyclerView = root.findViewById(R.id.preset_list_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        mRefreshLayout = root.findViewById(R.id.preset_list_refresh_layout);
        mRefreshLayout.setOnRefreshListener(this::refreshPresets);

        GoogleAnalyticsUtil.trackOpenPage(getActivity(), "Presets");
        return root;
    }

    private void setAds(AdsFlipperAd[] ads) {
        // The view is null after onDestroyView, so a late config update is dropped instead of
        // touching a discarded view.
        if (ads != null && mAdsFlipperView != null) {
            mAdsFlipperView.setAds(ads);
        }
    }

    private static List<Preset> getPresets() {
        List<Preset> presets = DataProvider.getPresets();
        // An empty list instead of null, so the adapter always receives a list.
        return presets == null ? new ArrayList<>() : presets;
    }

    private void refreshPresets() {
        new PresetsGetTask(getActivity()) {
            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // The task can finish after the fragment is detached or before its views exist,
                // and then nothing is touched.
                if (getActivity() == null || mAdapter == null) {
                    return;
                }
                mRefreshLayout.setRefreshing(false);
                // On failure the list is left as it was, but the spinner still stops. On success a
                // parse IOException is only printed, and the list reloads from whatever
                // DataProvider holds.
                if (success) {
                    try {
                        DataProvider.parsePresetsFile(getActivity(), getString(R.string.pref_presets_file_name), true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mAdapter.setDataSet(getPresets());
                }
            }
        }.execute();
    }

    private void openPresetPreview(Preset preset) {
        PreferenceUtil.setPresetUsed(getActivity(), preset.id);
        Intent intent = new Intent(getActivity(), PresetPreviewActivity.class);
        intent.putExtra(PresetPreviewFragment.PARAM_PRESET_ID, preset.id.intValue());
        // started from the activity so that PadsActivity.onActivityResult gets the plain request code
        getActivity().startActivityForResult(intent, PresetPreviewActivity.LOAD_PRESET_TO_PADS_REQUEST_CODE);
    }

    private void showMoreMenu(View anchor, Preset preset) {
        // Favourites are keyed by the id as a string, for example id 42 becomes "42".
        String presetId = "" + preset.id;
        // Read once when the menu opens, so the second item's label and its action below always
        // agree.
        boolean isFavourite = FavouritePresetsManager.isPresetFavourite(presetId);
        String[] items = {getString(R.string.preset_list_menu_show_preview),
                getString(isFavourite ? R.string.preset_list_menu_remove_from_favourites
                        : R.string.preset_list_menu_add_to_favourites)};

        ListPopupWindow popup = new ListPopupWindow(getActivity());
        popup.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.popup_list_item, items));
        popup.setContentWidth(getResources().getDimensionPixelSize(R.dimen.preset_list_popup_menu_item_width));
        popup.setAnchorView(anchor);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // Item 0 is always the preview; item 1 adds or removes the favourite according to the
            // state read above.
            if (position == 0) {
                GoogleAnalyticsUtil.trackOpenPresetPageMoreButtonClickedForPreset(getActivity(), preset.name);
                openPresetPreview(preset);
            } else if (isFavourite) {
                FavouritePresetsManager.removePresetFromFavourites(getActivity(), presetId);
                GoogleAnalyticsUtil.trackRemoveFromFavouriteMoreButtonClickedForPreset(getActivity(), preset.name);
            } else {
                FavouritePresetsManager.addPresetToFavourites(getActivity(), presetId);
                GoogleAnalyticsUtil.trackAddToFavouriteMoreButtonClickedForPreset(getActivity(), preset.name);
            }
            popup.dismiss();
        });
        popup.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up presets changed while another screen was shown.
        mAdapter.setDataSet(getPresets());
        mPresetsDownloadManager.addOnPresetDownloadListener(mOnPresetDownloadEventListener);
        mAdapter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresetsDownloadManager.removeOnPresetDownloadListener(mOnPresetDownloadEventListener);
        mAdapter.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unhooks the long-lived manager from this fragment and nulls the ad view, so setAds
        // ignores any later update.
        mAdsFlipperManager.setOnAdsFlipperConfigUpdateListener(null);
        mAdsFlipperView = null;
        mAdapter.onDestroy();
    }
}
