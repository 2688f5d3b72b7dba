package com.batch.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.batch.android.annotation.Keep;
import com.batch.android.region.geofence.GeofenceManager;

@Keep
/**
 * Receiver used to keep track on the current location providers state.
 * When location providers are enabled/disabled, this receiver will be called,
 * and the Geofencing monitor is started if compatible.
 */
public class ProvidersChangedBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // This runs on every provider change, on or off; startIfCompatible decides whether
        // geofencing actually starts.
        GeofenceManager.getInstance().startIfCompatible(context);
    }

}
