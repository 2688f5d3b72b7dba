/*
 * Non-cancelable alert warning how many minutes of recording space remain, with record and
 * don't-warn buttons whose listeners, set before show, must dismiss it themselves.
 */
package com.calrozo.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.calrozo.ui.R;

public class SpaceLeftDialog {

    private final AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;
    private View.OnClickListener mOnSave, mOnCancel;

    public SpaceLeftDialog(Context context, long minutes) {
        mBuilder = new AlertDialog.Builder(context)
                .setTitle(R.string.spaceLeft_title)
                .setMessage(context.getString(R.string.spaceLeft_text, minutes))
                .setCancelable(false)
                .setPositiveButton(R.string.spaceLeft_button_record, null)
                .setNegativeButton(R.string.spaceLeft_button_dontWarn, null);
    }

    public void setOnSaveClickListener(View.OnClickListener listener) {
        mOnSave = listener;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        mOnCancel = listener;
    }

    public void show() {
        mDialog = mBuilder.show();
        // Listeners are attached after show, when getButton can return the buttons. Because they
        // replace the default handlers, the dialog stays open until dismiss is called, and setting
        // them after show has no effect.
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(mOnSave);
        mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(mOnCancel);
    }

    public void dismiss() {
        // mDialog is null until show, so dismiss must follow it.
        mDialog.dismiss();
    }
}
