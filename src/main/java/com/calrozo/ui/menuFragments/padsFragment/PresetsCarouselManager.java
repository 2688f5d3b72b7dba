/*
 * Picks the preset next to the current one in the list from DataProvider, wrapping around at both
 * ends. The current preset is found through the saved current preset id. getPrevPreset steps
 * forward by one and getNextPreset steps back by one.
 */
package com.calrozo.ui.menuFragments.padsFragment;

import android.content.Context;

import com.calrozo.data.DataProvider;
import com.calrozo.data.dto.Preset;
import com.calrozo.myutillibrary.System.MyLog;
import com.calrozo.util.PreferenceUtil;

import java.util.List;

public class PresetsCarouselManager {

    public static Preset getPrevPreset(Context context)
    {
        Preset selectedPreset = DataProvider.getPresetById(PreferenceUtil.getCurrentPresetId(context));
        List<Preset> presets = DataProvider.getPresets();
        // indexOf gives -1 when the selected preset isn't in the list, so nextIndex becomes 0 and
        // the first preset is returned; an empty list makes get throw.
        int index = presets.indexOf(selectedPreset);
        int nextIndex = index + 1;
        if (nextIndex >= presets.size())
            nextIndex = 0;
        Preset nextPreset = presets.get(nextIndex);
        return nextPreset;
    }

    public static Preset getNextPreset(Context context)
    {
        Preset selectedPreset = DataProvider.getPresetById(PreferenceUtil.getCurrentPresetId(context));
        List<Preset> presets = DataProvider.getPresets();
        int index = presets.indexOf(selectedPreset);
        MyLog.e("AAA presets count: " + presets.size() + ", presetIndex: " + index);
        // Index -1 gives -2 and index 0 gives -1; both wrap to the last preset, for example index
        // 3 in a list of 4.
        int nextIndex = index - 1;
        if (nextIndex < 0)
            nextIndex = presets.size() - 1;
        MyLog.e("AAA new preset index: " + nextIndex);
        Preset nextPreset = presets.get(nextIndex);
        return nextPreset;
    }
}
