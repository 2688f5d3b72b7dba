/*
 * Shows one preset in PresetPreviewFragment, taking its id from the launching intent with a
 * default of 1. When the fragment reports a downloaded preset, openPreset stores that id as the
 * current preset, sets RESULT_OK and finishes, and PadsActivity then switches to its pads tab.
 * After recreation the fragment is found in its container instead of created again, and the
 * listener is attached to that new instance.
 */
package com.calrozo.activity;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calrozo.ui.R;
import com.calrozo.ui.menuFragments.PresetPreviewFragment;
import com.calrozo.util.PreferenceUtil;

public class PresetPreviewActivity extends AppCompatActivity {

    /**
     * PadsActivity compares against this code in onActivityResult.
     */
    public static final int LOAD_PRESET_TO_PADS_REQUEST_CODE = 1002;

    PresetPreviewFragment mPresetPreviewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_preset);

        if(null==savedInstanceState) {
            initFragment();
        }
        else{
            mPresetPreviewFragment = (PresetPreviewFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.activity_preview_preset_fragment_container);

            PresetPreviewActivity activity = this;
            mPresetPreviewFragment.setOnPresetDownloadedListener((int presetId) -> {
                activity.openPreset(presetId);
            });
        }
    }

    private void initFragment(){
        mPresetPreviewFragment = new PresetPreviewFragment();
        Bundle args = new Bundle();
        args.putInt("PresetPreviewFragment_PARAM_PRESET_ID",
                getIntent().getIntExtra("PresetPreviewFragment_PARAM_PRESET_ID", 1));
        mPresetPreviewFragment.setArguments(args);
        PresetPreviewActivity activity = this;
        mPresetPreviewFragment.setOnPresetDownloadedListener((int presetId) -> {
            activity.openPreset(presetId);
        });

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_preview_preset_fragment_container, mPresetPreviewFragment)
                .commit();
    }

    private void openPreset(int presetId){
        // Ignored when the activity is not started, so no result is set and the activity stays
        // open.
        if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            PreferenceUtil.setCurrentPresetId(this, presetId);
            setResult(RESULT_OK);
            finish();
        }
    }
}
