/*
 * A broadcast receiver that passes every intent straight to the analytics library's campaign
 * tracking receiver and adds no behaviour of its own.
 */
package com.calrozo.util;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CampaignReceiver extends CampaignTrackingReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
