/*
 * Base class for the tab fragments. It gives access to the purchases and subscriptions
 * repositories held by GenreApplication, and provides do-nothing hooks for Back and for granted
 * storage permissions that subclasses override. Both getters go through getActivity, so the
 * fragment must be attached.
 */
package com.calrozo.ui.menuFragments;

import android.support.v4.app.Fragment;

import com.calrozo.GenreApplication;
import com.calrozo.subscriptions.purchases.PurchasesRepository;
import com.calrozo.subscriptions.subscriptions.SubscriptionsRepository;

public class TabBarNavigationFragment extends Fragment {

    public PurchasesRepository getPurchasesRepository() {
        return ((GenreApplication)getActivity().getApplication()).getPurchasesRepository();
    }

    public SubscriptionsRepository getSubscriptionsRepository() {
        return ((GenreApplication)getActivity().getApplication()).getSubscriptionsRepository();
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onExternalStoragePermissionsGranted(int externalStorageAccessPermissionAction) { }
}
