/*
 * A contact screen where the user types a message, toggles a "keep me informed" check, and sends
 * the text by email through the system chooser. The check state, held in mIsSubscribeChecked,
 * picks both the recipient address and a yes or no line in the body. On send, the typed text is
 * followed by app version, device, OS version and audio sample rate details.
 */
package com.calrozo.ui.menuFragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;
import com.calrozo.ui.R;
import com.calrozo.util.AudioUtils;

public class ContactUsFragment extends Fragment {
    private EditText mEditText;
    /**
     * Starts true, so if the check is never tapped the subscribe address and the "yes" line are
     * used.
     */
    private boolean mIsSubscribeChecked = true;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_contact_us, container, false);

        getActivity().setTitle(getString(R.string.ID_CONTACT_US_TITLE));

        GoogleAnalyticsUtil.trackOpenPage(getActivity(), "Contact Us");

        final LinearLayout keepInformedCheckButton = (LinearLayout) root.findViewById(R.id.contact_us_check_button);
        keepInformedCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ImageView checkButtonImage = (ImageView) root.findViewById(R.id.contact_us_check_button_image);
                // The image's visibility is the toggle's visible state; the flag is flipped in
                // step with it on each tap.
                if (checkButtonImage.getVisibility() == View.VISIBLE) {
                    checkButtonImage.setVisibility(View.INVISIBLE);
                    mIsSubscribeChecked = false;
                } else {
                    checkButtonImage.setVisibility(View.VISIBLE);
                    mIsSubscribeChecked = true;
                }
            }
        });

        final TextView mPreviewButton = (TextView) root.findViewById(R.id.contact_us_preview_button);
        mPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                contactUsTask();
            }
        });

        mEditText = (EditText) root.findViewById(R.id.contact_us_edit_text);

        return root;
    }

    private void contactUsTask() {
        final Intent sendMailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email.
        sendMailIntent.setType("message/rfc822");

        String email = getResources().getString(R.string.pref_contact_email);
        // The subscribe address replaces the default one only while the check is on.
        if (mIsSubscribeChecked) {
            email = getResources().getString(R.string.pref_contact_email_subscribe);
        }

        sendMailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                email
        });

        final String subject = getResources().getString(R.string.pref_contact_theme);
        String message = mEditText.getText().toString();

        String keepMeInformed = getResources().getString(R.string.keep_me_informed_yes);
        if (!mIsSubscribeChecked) {
            keepMeInformed = getResources().getString(R.string.keep_me_informed_no);
        }

        // Appends a blank line and then the diagnostics; e.g. a body "Hi" becomes "Hi", an empty
        // line, then the version, device, OS, subscribe answer and sample rate lines.
        message += "\n\n"
                + getResources().getString(R.string.contact_us_version) + getVersionName() + " " + getResources().getString(R.string.contact_us_android) + "\n"
                + getResources().getString(R.string.contact_us_device) + " " + Build.DEVICE + " " + Build.MODEL + " " + Build.PRODUCT + "\n"
                + getString(R.string.os_version) + " " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")" + "\n"
                + keepMeInformed + "\n"
                + getResources().getString(R.string.contact_us_default_samplerate) + " " + AudioUtils.AUDIO_SAMPLE_RATE;

        sendMailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        sendMailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        // If no activity can handle the intent, ActivityNotFoundException is caught and a long
        // toast is shown instead.
        try {
            getActivity().startActivity(Intent.createChooser(sendMailIntent, getString(R.string.ID_PREVIEW_CONTACT_US_EMAIL)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), getString(R.string.ID_NO_EMAIL_CLIENTS),
                    Toast.LENGTH_LONG).show();
        }
    }

    private String getVersionName() {
        // Stays "error" when the package lookup fails, so the email body still gets a version
        // line.
        String version = "error";
        try {
            final PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.e("DP24", "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return version;
    }

}
