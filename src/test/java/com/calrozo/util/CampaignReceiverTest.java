/*
 * Sends the install-referrer broadcast to the app's own package and checks that it ends in
 * CampaignTrackingService being started with the same referrer extra. Robolectric records started
 * services instead of running them, so the test takes them from the queue in order until one names
 * that component.
 */
package com.calrozo.util;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampaignReceiverTest {

    @Test
    public void installReferrerBroadcastReachesCampaignTracking() {
        Application app = RuntimeEnvironment.getApplication();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=test&utm_campaign=launch");
        app.sendBroadcast(referrer);
        // Draining the main looper delivers the broadcast to the receiver before the service queue
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent service;
        // Services that have no component or name another class are skipped. If the queue runs out
        // first, the assertion fails with its message.
        do {
            service = shadowOf(app).getNextStartedService();
            assertNotNull("CampaignTrackingService started", service);
        } while (service.getComponent() == null
                || !service.getComponent().getClassName().equals("com.google.android.gms.analytics.CampaignTrackingService"));
        assertEquals("utm_source=test&utm_campaign=launch", service.getStringExtra("referrer"));
    }
}
