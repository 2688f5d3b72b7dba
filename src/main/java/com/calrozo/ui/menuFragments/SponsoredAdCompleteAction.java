/*
 * Grants ad-based access to the preset shown in a PresetPreviewFragment by saving its id. It then
 * opens the preset if its files are already downloaded; otherwise it starts the download and
 * refreshes the fragment's bottom container and download state.
 */
package com.calrozo.ui.menuFragments;

import android.view.View;

import com.calrozo.network.presetsDownloadManager.PresetFilesUtils;
import com.calrozo.ui.ParameterClickListener;
import com.calrozo.util.PreferenceUtil;

class SponsoredAdCompleteAction extends ParameterClickListener {

    final PresetPreviewFragment fragment;

    SponsoredAdCompleteAction(PresetPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        PreferenceUtil.setAccessForAdsPresetId(fragment.getContext(), fragment.mPreset.id);
        if (PresetFilesUtils.isPresetDownloaded(fragment.getContext(), fragment.mPreset)) {
            fragment.openCurrentPreset();
        } else {
            fragment.mPresetsDownloadManager.download(fragment.mPreset);
            fragment.setupBottomContainer();
            fragment.updatePresetDownloadingState();
        }
    }
}
