/*
 * Wraps a non-cancelable alert that asks the user to rate the app, with rate, remind-later and
 * don't-ask buttons. The three listeners are set first; show builds the dialog and attaches them;
 * dismiss closes it.
 */
package com.calrozo.ui.dialogs;

import android.app.AlertDialog;
import android.view.View;

import com.calrozo.activity.PadsActivity;
import com.calrozo.ui.R;

public class RateUsDialog {

    private final AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;
    private View.OnClickListener mOnRateIt, mOnRemindLater, mOnDontAsk;

    public RateUsDialog(PadsActivity activity) {
        // The null button handlers are replaced after show. The title formats the app name into
        // its string, and setCancelable(false) means back press or an outside touch does not close
        // the dialog.
        mBuilder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.rateUs_title, activity.getString(R.string.pref_app_name)))
                .setMessage(R.string.rateUs_text)
                .setCancelable(false)
                .setPositiveButton(R.string.rateUs_button_rateIt, null)
                .setNeutralButton(R.string.rateUs_button_remindLater, null)
                .setNegativeButton(R.string.rateUs_button_dontAsk, null);
    }

    public void setOnRateItClickListener(View.OnClickListener listener) {
        mOnRateIt = listener;
    }

    public void setOnRemindLaterClickListener(View.OnClickListener listener) {
        mOnRemindLater = listener;
    }

    public void setOnDontAskClickListener(View.OnClickListener listener) {
        mOnDontAsk = listener;
    }

    // the buttons' own listeners keep the dialog open: the callers dismiss it
    public void show() {
        mDialog = mBuilder.show();
        // The listener set on the Button itself replaces the builder's auto-dismiss, and getButton
        // only returns buttons once the dialog is shown.
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(mOnRateIt);
        mDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(mOnRemindLater);
        mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(mOnDontAsk);
    }

    public void dismiss() {
        // mDialog is set only by show, so this must come after it.
        mDialog.dismiss();
    }
}
