/*
 * Callback taking any number of untyped values, whose meaning each caller defines.
 */
package com.calrozo.ui.dialogs;

public interface OnAnyEventListener {
    void onEvent(Object... value);
}
