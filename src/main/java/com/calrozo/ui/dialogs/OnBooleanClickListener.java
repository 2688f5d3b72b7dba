/*
 * Click callback whose boolean result tells the caller whether to proceed, as EnterTextDialog
 * does.
 */
package com.calrozo.ui.dialogs;

public interface OnBooleanClickListener {
    boolean onClick(Object... params);
}
