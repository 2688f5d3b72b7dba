/*
 * Hosts the main screen, where a bottom navigation bar swaps one tab fragment at a time into a
 * single container. mCurrentFragment tracks that fragment so back presses and storage-permission
 * results can be forwarded to it. On a fresh launch it shows either the rhythms link alert or the
 * rate-us prompt, opens the pads tab, and stacks the onboarding store on top if it has not been
 * shown yet. checkExternalStoragePermissions remembers a pending action, and
 * onRequestPermissionsResult later hands it to the current fragment. A RESULT_OK from
 * PresetPreviewActivity switches back to the pads tab, deferred to onResume when the activity is
 * not yet started.
 */
package com.calrozo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.calrozo.managers.FavouritePresetsManager;
import com.calrozo.managers.RhythmsLinkManager;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;
import com.calrozo.ui.R;
import com.calrozo.ui.dialogs.RateUsDialog;
import com.calrozo.ui.lightShow.LightShowManager;
import com.calrozo.ui.menuFragments.PresetListFragment;
import com.calrozo.ui.menuFragments.RecordsFragment;
import com.calrozo.ui.menuFragments.SettingsFragment;
import com.calrozo.ui.menuFragments.TabBarNavigationFragment;
import com.calrozo.ui.menuFragments.padsFragment.PadsFragment;
import com.calrozo.ui.menuFragments.storeFragments.OnboardingStoreFragment;
import com.calrozo.ui.menuFragments.storeFragments.StoreFragment;
import com.calrozo.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PadsActivity extends AppCompatActivity {

    /**
     * Request code given to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_READ_WRITE_EXTERNAL_STORAGE = 1;

    //Actions to resume once external storage permission is granted
    public static final int EXTERNAL_STORAGE_ACCESS_ACTION_SHOW_RECORDS = 1;
    public static final int EXTERNAL_STORAGE_ACCESS_ACTION_START_RECORD = 2;
    /**
     * Overwritten on every check and reset to 0 once it has been delivered to the current
     * fragment.
     */
    private int mExternalStorageAccessPermissionAction;
    /**
     * Cached so later checks skip the system query; it is set on pre-Marshmallow devices, on a
     * granted check, or on a granted request result, and nothing here sets it back to false.
     */
    private boolean mIsExternalStoragePermissionGranted = false;

    public LightShowManager getLightShowManager() {
        return mLightShowManager;
    }

    LightShowManager mLightShowManager = new LightShowManager();

    BottomNavigationView mBottomNavigationView;

    /**
     * Set when a preset result arrives before the activity is started; onResume consumes it, since
     * fragment transactions committed after state has been saved throw.
     */
    private boolean mScheduledNavigationToPlayFragment = false;

    OnboardingStoreFragment mOnboardingStoreFragment;

    /**
     * The tab fragment last placed in the main container by one of the navigate methods; the
     * onboarding store overlay is not stored here.
     */
    TabBarNavigationFragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ref_main_activity);

        FavouritePresetsManager.initFavouritePresetsList(this);

        mBottomNavigationView = findViewById(R.id.main_activity_bottom_navigation_view);
        // Returning true lets the bar show the tapped item as selected.
        mBottomNavigationView.setOnNavigationItemSelectedListener(
                (@NonNull MenuItem menuItem) -> {
                    handleOnNavigationItemSelected(menuItem.getItemId());
                    return true;
                });

        // Only on a fresh start; after recreation the fragment manager restores the added
        // fragments itself, and running this again would repeat the dialogs and add a second
        // onboarding fragment.
        if(null==savedInstanceState) {
            initOnAppLaunch();
        }

    }

    private void initOnAppLaunch(){
        //rhythms link dialog should not be shown at the same time as "rate us" dialog
        if(RhythmsLinkManager.isReadyToShowRhythmsLinkAlert(this)){
            RhythmsLinkManager.showRhythmsLinkAlertDialog(this);
        }
        else{
            showRateUs();
        }

        navigateToPlayFragment();

        // Added after the pads tab so the onboarding store sits above it on the back stack.
        if(!PreferenceUtil.isOnboardingStoreDisplayed(this)){
            showOnboardingStoreFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance; only when it returns false does the default handling
        // pop the back stack or finish the activity.
        if (mCurrentFragment != null) {
            if (mCurrentFragment.onBackPressed()) {
                //Fragment handled Back button presses
                //No need to do anything here
                return;
            }
        }
        //Back button was not handled by fragment, passing it to superclass
        super.onBackPressed();
    }

    public View getSaveRecordDialogView() {
        return findViewById(R.id.dialog_container_save_record);
    }

    public View getEnterTextDialogView() {
        return findViewById(R.id.dialog_container_enter_text_generic);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Light show settings are read again on every resume.
        mLightShowManager.updateSettings(this);

        if(mScheduledNavigationToPlayFragment){
            mScheduledNavigationToPlayFragment = false;
            navigateToPlayFragmentFromOtherFragment();
        }
    }

    //Navigate from menu fragments to play fragment
    public void navigateToPlayFragmentFromOtherFragment() {
        // Pops overlays such as the onboarding store before replacing the tab, then moves the
        // bottom bar selection to match.
        removeAllAddedOnTopFragments();
        navigateToPlayFragment();
        mBottomNavigationView.setSelectedItemId(R.id.bottom_navigation_action_play);
    }

    /**
     * The first call only records the current time as the start of the wait. Later calls do
     * nothing until onboarding has been seen, then show the dialog once more than pref_rateus_time
     * hours have passed. "Rate it" and "Don't ask" store Long.MAX_VALUE, which makes now minus
     * timestamp negative so the dialog never returns; "Remind later" restarts the wait.
     */
    void showRateUs(){
        long rateUsTimestamp = PreferenceUtil.getLastRateUs(this);
        // A zero timestamp is treated as first launch: it starts the wait instead of showing
        // anything.
        if(0==rateUsTimestamp){
            PreferenceUtil.setLastRateUs(this, System.currentTimeMillis());
            return;
        }

        //do not show rate us dialog until user saw onboarding popup for the first time
        boolean isOnboardingStoreDisplayed = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_is_onboarding_shown), false);
        if(!isOnboardingStoreDisplayed){
            return;
        }

        // The long multiplier makes the product long, so it cannot overflow int; for example, a
        // setting of 24 gives 24 * 3_600_000 = 86_400_000 ms.
        long interval = getResources().getInteger(R.integer.pref_rateus_time) * 3_600_000L; //hours to millis
        if(System.currentTimeMillis() - rateUsTimestamp > interval) {

            RateUsDialog rateUsDialog = new RateUsDialog(this);
            PadsActivity activity = this;

            rateUsDialog.setOnRateItClickListener((View v) -> {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens this app's listing through the market scheme, built from the running
                // package name.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);

                PreferenceUtil.setLastRateUs(activity, Long.MAX_VALUE);
                rateUsDialog.dismiss();
            });

            rateUsDialog.setOnRemindLaterClickListener((View v) -> {
                PreferenceUtil.setLastRateUs(activity, System.currentTimeMillis());
                rateUsDialog.dismiss();
            });

            rateUsDialog.setOnDontAskClickListener((View v) -> {
                PreferenceUtil.setLastRateUs(activity, Long.MAX_VALUE);
                rateUsDialog.dismiss();
            });

            rateUsDialog.show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The light show state is restored along with the base class state, matching what
        // onSaveInstanceState wrote.
        mLightShowManager.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mLightShowManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Remove-ads purchase result: on RESULT_OK the purchase JSON is parsed and its productId
        // compared.
        if(requestCode==getResources().getInteger(R.integer.const_buy_remove_ads_request_code)) {
            String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");

                    // The same string resource serves as both the expected product id and the
                    // preference key that is set to true.
                    if (sku.equals(getString(R.string.pref_item_remove_ads))) {
                        PreferenceManager
                                .getDefaultSharedPreferences(this)
                                .edit()
                                .putBoolean(getString(R.string.pref_item_remove_ads), true)
                                .apply();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if(requestCode==PresetPreviewActivity.LOAD_PRESET_TO_PADS_REQUEST_CODE){
            if(RESULT_OK==resultCode){

                // When started, it navigates at once; otherwise the flag defers the navigation to
                // onResume.
                if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    navigateToPlayFragmentFromOtherFragment();
                }
                else {
                    mScheduledNavigationToPlayFragment = true;
                }
            }
        }
        // Passed on in every case so the base class can dispatch results to fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void showWelcomeAnimationAfterOnboarding(){
        // Only a pads fragment that is attached to the activity can restart its welcome animation.
        if((mCurrentFragment != null) && (mCurrentFragment instanceof PadsFragment) && mCurrentFragment.isAdded()){
            ((PadsFragment) mCurrentFragment).restartWelcomeAnimation();
        }
    }

    private void handleOnNavigationItemSelected(int menuItemId){
        removeAllAddedOnTopFragments();

        if (menuItemId == R.id.bottom_navigation_action_play) {
            navigateToPlayFragment();
        }

        if (menuItemId == R.id.bottom_navigation_action_more) {
            navigateToSettingsFragment();
        }

        if (menuItemId == R.id.bottom_navigation_action_go_pro) {
            navigateToStoreFragment(false);
        }

        if (menuItemId == R.id.bottom_navigation_action_records) {
            navigateToRecordsFragment();
        }

        if (menuItemId == R.id.bottom_navigation_action_sounds) {
            navigateToPresetListFragment();
        }
    }

    /**
     * popBackStackImmediate pops synchronously, so the count drops on each pass and the loop ends
     * with an empty back stack.
     */
    private void removeAllAddedOnTopFragments(){
        while(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * When true, the fragment receives an argument asking it to start a purchase at once; the
     * navigation bar always passes false.
     */
    private void navigateToStoreFragment(boolean startPurchaseImmideately){
        mCurrentFragment = new StoreFragment();

        if(startPurchaseImmideately){
            Bundle args = new Bundle();
            args.putBoolean("StoreFragment_intentParamStartPurchase", true);
            mCurrentFragment.setArguments(args);
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_activity_fragment_container, mCurrentFragment)
                .commit();
    }

    private void navigateToPlayFragment() {
        // Built for the preset id currently stored in preferences, which PresetPreviewActivity
        // writes before returning RESULT_OK.
        mCurrentFragment = PadsFragment.getInstance(PreferenceUtil.getCurrentPresetId(this));
        mLightShowManager.updateSettings(this);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_activity_fragment_container, mCurrentFragment)
                .commit();
    }

    private void navigateToPresetListFragment() {
        mCurrentFragment = new PresetListFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_activity_fragment_container, mCurrentFragment, "PRESET_LIST_FRAGMENT_TAG")
                .commit();
    }

    private void navigateToSettingsFragment() {
        mCurrentFragment = new SettingsFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_activity_fragment_container, mCurrentFragment)
                .commit();
    }

    private void navigateToRecordsFragment(){
        mCurrentFragment = new RecordsFragment();
        mLightShowManager.updateSettings(this);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_activity_fragment_container, mCurrentFragment)
                .commit();
    }

    /**
     * Added into its own container and put on the back stack, so it overlays the tab and is
     * removed by a back press or by removeAllAddedOnTopFragments.
     */
    private void showOnboardingStoreFragment() {
        mOnboardingStoreFragment = new OnboardingStoreFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.onboarding_subscriptions_container, mOnboardingStoreFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Returns true when storage access is available now. Otherwise it shows an explanation dialog,
     * requests the permission after OK and returns false. If the user grants, the caller's action
     * is resumed through the current fragment. For example, passing
     * EXTERNAL_STORAGE_ACCESS_ACTION_START_RECORD on first use returns false, and after a grant
     * the fragment's onExternalStoragePermissionsGranted receives 2.
     */
    public boolean checkExternalStoragePermissions(int externalStorageAccessPermissionAction){
        mExternalStorageAccessPermissionAction = externalStorageAccessPermissionAction;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // Permission is always granted on Android versions below Marshmallow
            mIsExternalStoragePermissionGranted = true;
        }

        if(mIsExternalStoragePermissionGranted){
            //External permission is not relevant on this android version
            //or already granted
            return true;
        }
        else{
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)

                    != PackageManager.PERMISSION_GRANTED) {

                    PadsActivity activity = this;

                    // Not cancelable, so the dialog can only be left through OK, which always
                    // starts the system request.
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.permissionDialog_title_permissionRequired))
                            .setMessage(getString(R.string.permissionDialog_text_requiredExternalStoragePermission))
                            .setPositiveButton(android.R.string.ok,
                                    (dialog, which) -> {

                                        ActivityCompat.requestPermissions(activity,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                MY_PERMISSIONS_READ_WRITE_EXTERNAL_STORAGE);


                            })
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();

                return false;

            } else {
                mIsExternalStoragePermissionGranted = true;
                return true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // An empty result array means the request was cancelled; otherwise each permission and its
        // result are logged in pairs.
        if(grantResults.length == 0){
            MiscUtils.log("Permission request was cancelled", true);
        }
        else{
            for(int i=0; i<grantResults.length; i++){
                MiscUtils.log("Permission " + permissions[i] +
                        " grant result is: " + grantResults[i], true);
            }
        }

        switch (requestCode) {
            case MY_PERMISSIONS_READ_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mIsExternalStoragePermissionGranted = true;
                    onExternalStoragePermissionsGranted();

                }
                return;
            }
        }
    }

    private void onExternalStoragePermissionsGranted(){

        // The action goes to whichever fragment is current when the result arrives.
        mCurrentFragment.onExternalStoragePermissionsGranted(mExternalStorageAccessPermissionAction);

        mExternalStorageAccessPermissionAction = 0;
    }

}
