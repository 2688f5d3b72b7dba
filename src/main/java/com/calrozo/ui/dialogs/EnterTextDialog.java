/*
 * Drives a text-entry overlay that lives inside the activity's own layout rather than in a
 * separate window. show writes the title and subtitle, binds the OK and Cancel buttons, makes the
 * overlay visible and raises the soft keyboard. The callbacks decide whether a press closes it.
 * dismiss hides both the keyboard and the overlay, and onDestroy also drops the callbacks.
 */
package com.calrozo.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calrozo.ui.R;

// An overlay inside the activity's dialog_container_enter_text_generic view (layout dialog_enter_text)
public class EnterTextDialog {

    private final View mRootView;
    private final Activity mActivity;
    private final EditText mEditor;
    private String mTitle;
    private final String mSubtitle;
    private OnBooleanClickListener mOnOk, mOnCancel;

    public EnterTextDialog(View rootView, Activity activity, String title, String subtitle) {
        mRootView = rootView;
        mActivity = activity;
        mTitle = title;
        mSubtitle = subtitle;
        mEditor = rootView.findViewById(R.id.dialog_enter_text_editor);
    }

    public void setEditorText(String text) {
        mEditor.setText(text);
    }

    /**
     * Replaces the constructor's title as well as the callbacks; the changes take effect on the
     * next show.
     */
    public void setDialogParams(OnBooleanClickListener onOk, OnBooleanClickListener onCancel, String title) {
        mOnOk = onOk;
        mOnCancel = onCancel;
        mTitle = title;
    }

    // several dialogs share the overlay: the shown one takes its views
    public void show() {
        ((TextView) mRootView.findViewById(R.id.dialog_enter_text_title)).setText(mTitle);
        ((TextView) mRootView.findViewById(R.id.dialog_enter_text_subtitle)).setText(mSubtitle);
        mRootView.findViewById(R.id.dialog_enter_text_button_ok).setOnClickListener(v -> {
            // With no callback the overlay always closes. Otherwise the callback's return decides,
            // so returning false keeps it open, for example to reject the input. The editor's text
            // is the only parameter passed.
            if (mOnOk == null || mOnOk.onClick(mEditor.getText().toString())) dismiss();
        });
        mRootView.findViewById(R.id.dialog_enter_text_button_cancel).setOnClickListener(v -> {
            if (mOnCancel == null || mOnCancel.onClick()) dismiss();
        });
        mRootView.setVisibility(View.VISIBLE);
        mEditor.requestFocus();
        // Selecting all the text lets typing replace any text set through setEditorText.
        mEditor.selectAll();
        getInputMethodManager().showSoftInput(mEditor, InputMethodManager.SHOW_IMPLICIT);
    }

    public void dismiss() {
        // The keyboard is hidden through the editor's window token before the overlay goes away.
        getInputMethodManager().hideSoftInputFromWindow(mEditor.getWindowToken(), 0);
        mRootView.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return mRootView.getVisibility() == View.VISIBLE;
    }

    public void onDestroy() {
        // Only a visible overlay is dismissed, so the keyboard is not touched when nothing is
        // shown.
        if (isVisible()) dismiss();
        mOnOk = mOnCancel = null;
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
