/*
 * Builds the settings screen: a contact-us entry, toggles for push notifications and the light
 * show, a version label with the build date, and a remove-ads row. Whether ads are removed comes
 * from the stored pref_item_remove_ads flag and from PurchasesRepository. While resumed, the
 * fragment listens for repository state changes and checks ownership again when the state value is
 * 0. Once the no-ads product is owned, the flag is saved and the row becomes a plain label with no
 * click action.
 */
package com.calrozo.ui.menuFragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.batch.android.Batch;
import com.batch.android.PushNotificationType;
import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;
import com.calrozo.subscriptions.purchases.PurchasesRepository;
import com.calrozo.ui.BuildConfig;
import com.calrozo.ui.R;
import com.calrozo.util.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;

public class SettingsFragment extends TabBarNavigationFragment {

    /**
     * Starts from the stored preference in onCreateView and becomes true once ownership is
     * confirmed; nothing here sets it back to false.
     */
    public boolean removeAds = false;

    /**
     * Added in onResume and removed in onPause, so callbacks arrive only while the fragment is
     * resumed.
     */
    private PurchasesRepository.OnStateChangedListener mOnStateChangedListener =
            state -> {
                if (state == 0) {
                    checkIsNoAdsOwned();
                }
            };

    public SettingsFragment() {
        // Empty constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, null);

        GoogleAnalyticsUtil.trackOpenPage(getActivity(), "Settings");

        removeAds = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.pref_item_remove_ads), false);

        rootView.findViewById(R.id.tvContactUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContactUsFragmentToContainer();
            }
        });

        final CheckedTextView cbNotifyNew = (CheckedTextView) rootView.findViewById(R.id.tvNotifyNew);
        cbNotifyNew.setChecked(PreferenceUtil.isNotifyEnabled(getActivity()));
        cbNotifyNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the current check. It is saved first and then
                // applied to the view.
                boolean isChecked = !cbNotifyNew.isChecked();
                PreferenceUtil.setNotifyEnabled(getActivity(), isChecked);
                cbNotifyNew.setChecked(isChecked);
                // Reads the saved value back and sets the Batch push types from it: every
                // notification type when enabled, none when disabled.
                if (PreferenceUtil.isNotifyEnabled(getActivity())) {
                    Batch.Push.setNotificationsType(EnumSet.allOf(PushNotificationType.class));
                } else {
                    Batch.Push.setNotificationsType(EnumSet.noneOf(PushNotificationType.class));
                }
            }
        });

        final CheckedTextView cbLightShowEnabled = (CheckedTextView) rootView.findViewById(R.id.tvLightShowEnabled);
        cbLightShowEnabled.setChecked(PreferenceUtil.isLightShowEnabled(getActivity()));
        cbLightShowEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = !cbLightShowEnabled.isChecked();
                PreferenceUtil.setLightShowEnabled(getActivity(), isChecked);
                cbLightShowEnabled.setChecked(isChecked);
            }
        });

        TextView tvVersionInfo = (TextView) rootView.findViewById(R.id.tvVersionInfo);
        String versionName = getActivity().getString(R.string.contactUs_text_appVersion) + " " + getVersionName() + " ";
        Date date = BuildConfig.buildTime;
        // Formats the build time with the default date-time pattern and keeps only the text before
        // the first space, dropping the time that the pattern adds after the date.
        tvVersionInfo.setText(versionName + "(" + SimpleDateFormat.getInstance().format(date).split(" ")[0] + ")");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ownership is checked straight away because state changes made while the listener was not
        // registered were not received. setupNoAdsView then runs in every case so the row matches
        // the current flag.
        getPurchasesRepository().addOnStateChangedListener(mOnStateChangedListener);
        checkIsNoAdsOwned();
        setupNoAdsView();
    }

    @Override
    public void onPause() {
        super.onPause();

        getPurchasesRepository().removeOnStateChangedListener(mOnStateChangedListener);
    }

    /**
     * Can only turn ads off: when the product is owned, the flag is set, saved and shown. When it
     * is not owned nothing changes, so a stored true value stays.
     */
    private void checkIsNoAdsOwned() {
        if (getPurchasesRepository().isNoAdsOwned()) {
            removeAds = true;
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().
                    putBoolean(getString(R.string.pref_item_remove_ads), true).apply();
            setupNoAdsView();
        }
    }

    /**
     * Uses getView, so it needs the view to exist; its callers run in onResume and while the
     * listener is registered.
     */
    private void setupNoAdsView() {
        if (removeAds) {
            ((TextView)getView().findViewById(R.id.tvRemoveAds)).setText(R.string.settings_title_adsAreDisabled);
            getView().findViewById(R.id.tvRemoveAds).setOnClickListener(null);
        } else {
            getView().findViewById(R.id.tvRemoveAds).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyRemoveAds();
                }
            });
        }
    }

    /**
     * Returns "error" when the package info cannot be found.
     */
    private String getVersionName() {
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MiscUtils.log("Exception: " + e.getMessage(), true);
            e.printStackTrace();
        }
        return "error";
    }

    private void buyRemoveAds() {
        // Ownership is noticed later by checkIsNoAdsOwned, through the state listener or the next
        // onResume.
        getPurchasesRepository().purchaseNoAds(getActivity());
    }

    /**
     * Adds ContactUsFragment on top of the container rather than replacing it, entering with
     * from_top. Because it is on the back stack, Back removes it with the to_top animation.
     */
    public void addContactUsFragmentToContainer() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.from_top, 0, 0, R.animator.to_top);
        ft.add(R.id.main_activity_fragment_container, new ContactUsFragment());
        ft.addToBackStack(null);
        ft.commit();
    }
}
