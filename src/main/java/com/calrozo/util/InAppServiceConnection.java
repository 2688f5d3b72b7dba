/*
 * Bridges a bound billing service to the app. On connection it wraps the binder, hands the service
 * to the listener, then asks for the user's owned in-app purchases and reports the ads-removal
 * product if it is among them. Disconnection is simply forwarded to the listener.
 */
package com.calrozo.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.calrozo.ui.R;

import java.util.ArrayList;

public class InAppServiceConnection implements ServiceConnection {

    Context context;
    InAppServiceListener listener;

    public interface InAppServiceListener {
        void onServiceConnected(IInAppBillingService service);
        void onServiceDisconnected();
        void onAdsRemoved();
    }

    public InAppServiceConnection(Context context, InAppServiceListener listener){
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        IInAppBillingService mService = IInAppBillingService.Stub.asInterface(service);

        // The listener receives the service before the purchase query runs, so onAdsRemoved, if it
        // fires at all, always follows onServiceConnected.
        listener.onServiceConnected(mService);

        Bundle ownedItems;

        //Check which items the user already bought
        try {
            // The API version comes from a resource integer, and the null continuation token asks
            // for owned products from the start of the list; only this one page is read.
            ownedItems = mService.getPurchases(context.getResources().getInteger(R.integer.pref_inapp_version), context.getPackageName(), "inapp", null);
            ArrayList<String> skuList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

            if(skuList != null && skuList.size() > 0){
                for(String item : skuList){
                    if(item != null){
                        if (item.equals(context.getString(R.string.pref_item_remove_ads))){
                            // This is called once for each matching entry; a failed remote call is
                            // only logged, so no ads callback is made.
                            listener.onAdsRemoved();
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        listener.onServiceDisconnected();
    }
}
