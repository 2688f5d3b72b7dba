/*
 * Subscribes the Nearby Messages API to the stored beacons so that sightings are delivered to the
 * BeaconMonitor's PendingIntent. doRun needs a current Activity and a connected GoogleApiClient;
 * without either it calls begin, which leaves the task set on the runner for a later retry.
 * Otherwise it drops the previous subscription, turns each IBeacon and EddystoneBeacon into a
 * filter entry, and subscribes with a BLE-only strategy. The runner stays busy until the
 * asynchronous result arrives, which calls finish on success or begin on failure.
 */
package com.batch.android.region.beacon;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;

import com.batch.android.BeaconIntentService;
import com.batch.android.core.Logger;
import com.batch.android.region.RegionTask;
import com.batch.android.runtime.RuntimeManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.NearbyMessagesStatusCodes;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.SubscribeOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BeaconRegisterTask extends RegionTask {

    private List<BeaconRegion> beacons;

    public BeaconRegisterTask(List<BeaconRegion> beacons) {
        super(BeaconMonitor.getInstance());
        // Copied so the list sent to Nearby is fixed when the task is created.
        this.beacons = new ArrayList<>(beacons);
    }

    @Override
    protected void doRun(final Context context) {
        Activity activity = RuntimeManager.getInstance().getActivity();
        if (activity == null) {
            Logger.error("Activity is null. Can't register beacons in a non-activity context");
            begin(context);
            return;
        }

        GoogleApiClient client = BeaconIntentService.getGoogleApiClient(activity);
        // No connection is attempted here; an unconnected client just aborts this run.
        if (!client.isConnected()) {
            begin(context);
            return;
        }

        PendingIntent pendingIntent = BeaconMonitor.getInstance().getPendingIntent(context);
        // Removes any subscription made with this intent before subscribing again with the new
        // filter.
        Nearby.Messages.unsubscribe(client, pendingIntent);
        MessageFilter.Builder builder = new MessageFilter.Builder();
        for (BeaconRegion beacon: beacons) {
            if (beacon instanceof IBeacon) {
                IBeacon iBeacon = (IBeacon) beacon;
                try {
                    // UUID.fromString throws IllegalArgumentException on a malformed string, so
                    // that beacon is logged and left out while the rest are still added. Null
                    // major or minor values are passed through as they are.
                    builder.includeIBeaconIds(UUID.fromString(iBeacon.getIdentifier()),
                            iBeacon.getMajor(), iBeacon.getMinor());
                } catch (Exception e) {
                    Logger.error(true, iBeacon.getIdentifier() + " is not a valid iBeacon UUID.", e);
                }
            } else if (beacon instanceof EddystoneBeacon) {
                EddystoneBeacon eddystoneBeacon = (EddystoneBeacon) beacon;
                try {
                    builder.includeEddystoneUids(eddystoneBeacon.getIdentifier(),
                            eddystoneBeacon.getInstanceId());
                } catch (Exception e) {
                    Logger.error(true, eddystoneBeacon.getIdentifier()
                            + " is not a valid Eddystone Beacon UUID.", e);
                }
            }
        }
        MessageFilter filter = builder.build();
        SubscribeOptions options = new SubscribeOptions.Builder()
                .setFilter(filter)
                .setStrategy(Strategy.BLE_ONLY)
                .build();
        // doRun returns before this callback fires. Until then the runner's running flag stays
        // set, so new execute calls only mark a pending rerun.
        Nearby.Messages.subscribe(client, pendingIntent, options).setResultCallback(
                new ResultCallback() {
                    @Override
                    public void onResult(@NonNull Result result) {
                        handleStatus((Status) result);
                    }

                    public void handleStatus(@NonNull Status status) {
                        if (status.isSuccess()) {
                            Logger.info("Registered beacons with success.");
                            finish(context);
                        } else {
                            Logger.error("Failed to register beacons. Error: "
                                    + NearbyMessagesStatusCodes.getStatusCodeString(
                                    status.getStatusCode()));
                            // On failure the task is not cleared, so the runner retries it on its
                            // next execute.
                            begin(context);
                        }
                    }
                });
    }

}
