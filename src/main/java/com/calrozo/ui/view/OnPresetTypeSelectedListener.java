/*
 * Callback for a selected preset type, one of the PresetTypeSelectorView type constants.
 */
package com.calrozo.ui.view;

public interface OnPresetTypeSelectedListener {
    void OnPresetTypeSelected(int presetType);
}
