/*
 * Shows a dialog that cannot be cancelled, with a file-name field prefilled from the constructor's
 * text. It forces the soft keyboard up when created and hides it again when the dialog stops or
 * detaches. Callers register cancel and save click listeners, which onCreate attaches to the two
 * buttons, and then read the typed name back through getFileName.
 */
package com.calrozo.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calrozo.ui.R;
import com.calrozo.util.FontsOverride;

public class SaveDialog extends Dialog {

    private String mInitialText;
    EditText etFileName;
    /**
     * These stay held until onCreate copies them onto the buttons, so they must be set before the
     * dialog is first shown; setting them later does not change the buttons.
     */
    View.OnClickListener onCancelListener, onSaveListener;

    public SaveDialog(Context context, String initialText) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        mInitialText = initialText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_saverecord);

        findViewById(R.id.tvCancel).setOnClickListener(onCancelListener);
        findViewById(R.id.tvSave).setOnClickListener(onSaveListener);

        ((TextView)findViewById(R.id.tvCancel)).setTypeface(FontsOverride.DEFAULT);

        etFileName = (EditText) findViewById(R.id.etRecordName);
        etFileName.setText(mInitialText);

        showKeyboard(etFileName);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setOnCancelClickListener(View.OnClickListener onClickListener){
        onCancelListener = onClickListener;
    }

    public void setOnSaveClickListener(View.OnClickListener onClickListener){
        onSaveListener = onClickListener;
    }

    /**
     * This needs onCreate to have run, since etFileName is assigned only there; before that the
     * call throws NullPointerException.
     */
    public String getFileName(){
        return etFileName.getText().toString();
    }

    public IBinder getWindowToken(){
        return etFileName.getWindowToken();
    }

    protected void hideKeyboard(EditText etObject){
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etObject.getWindowToken(), 0);
    }

    protected void showKeyboard(EditText etObject){
        etObject.requestFocus();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden, which is why onStop and
        // onDetachedFromWindow both call hideKeyboard.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onDetachedFromWindow() {
        hideKeyboard(etFileName);
    }

    @Override
    protected void onStop() {
        hideKeyboard(etFileName);
    }
}
