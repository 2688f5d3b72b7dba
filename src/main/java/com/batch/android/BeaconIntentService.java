/*
 * Receives Nearby Messages results delivered by PendingIntent and turns beacon sightings into
 * geofence-enter tracking. A static Google API client, built on demand by getGoogleApiClient, is
 * shared across the process; each service instance connects it on creation and disconnects it on
 * destruction when beacon status is compatible. Nearby unpacks each intent into found and lost
 * callbacks. Found messages are matched against the beacon regions held by BeaconMonitor, restored
 * from GeofenceCache when none are loaded, and each matching region id yields an in-app event plus
 * a dispatched BeaconEnterEvent.
 */
package com.batch.android;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.batch.android.annotation.Keep;
import com.batch.android.time.Logger;
import com.batch.android.module.event.BeaconEnterEvent;
import com.batch.android.region.GeofenceCache;
import com.batch.android.region.beacon.BeaconMonitor;
import com.batch.android.region.beacon.BeaconRegion;
import com.batch.android.region.beacon.EddystoneBeacon;
import com.batch.android.region.beacon.IBeacon;
import com.batch.android.processing.EventTracker;
import com.batch.android.processing.JobDispatcher;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.EddystoneUid;
import com.google.android.gms.nearby.messages.IBeaconId;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.MessagesOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Keep
/**
 * IntentService started when a beacon event occurs.
 */
public class BeaconIntentService extends IntentService
{

    private static final String SERVICE_TAG = "BeaconIS";

    /**
     * Process-wide client, created lazily by getGoogleApiClient and reused by every service
     * instance; until that method has run it stays null, and onCreate and onDestroy then skip
     * connecting and disconnecting.
     */
    private static GoogleApiClient sharedClient;

    //region Constructor

    public BeaconIntentService()
    {
        super(SERVICE_TAG);
    }

    //endregion

    //region Overrides

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Paired with Batch.onServiceDestroy in onDestroy.
        Batch.onServiceCreate(this, false);

        // Handle a connected shared client
        if (sharedClient != null)
        {
            // connectClient additionally requires compatible beacon status before connecting.
            connectClient(this, sharedClient);
        }
    }

    @Override
    public void onDestroy()
    {
        // Handle a connected shared client
        if (sharedClient != null)
        {
            // Disconnecting comes before Batch.onServiceDestroy, the reverse of the order used in
            // onCreate.
            disconnectClient(this, sharedClient);
        }

        Batch.onServiceDestroy(this);
        super.onDestroy();
    }

    //endregion

    //region Internal

    private void connectClient(Context context, GoogleApiClient client)
    {
        // Both a compatible beacon status and a non-null client are required; otherwise the call
        // does nothing.
        if (BeaconMonitor.getInstance().checkStatus(context) == BeaconMonitor.BeaconStatus.COMPATIBLE && client != null)
        {
            client.connect();
        }
    }

    private void disconnectClient(Context context, GoogleApiClient client)
    {
        // Disconnect also requires the client to be connected, so an unconnected client is left as
        // is.
        if (BeaconMonitor.getInstance().checkStatus(context) == BeaconMonitor.BeaconStatus.COMPATIBLE && client != null && client.isConnected())
        {
            client.disconnect();
        }
    }

    /**
     * Get a client for Beacons only, connecting it if needed.
     *
     * @param context activity used to build the client
     * @return the shared client
     */
    public static GoogleApiClient getGoogleApiClient(Activity context)
    {
        // The client is built once; later calls return the same instance even when given a
        // different activity.
        if (sharedClient == null)
        {
            sharedClient = new GoogleApiClient.Builder(context)
                    .addApi(Nearby.MESSAGES_API,
                            new MessagesOptions.Builder()
                                    .setPermissions(2)
                                    .build())
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle)
                        {
                            // No-op
                        }

                        @Override
                        public void onConnectionSuspended(int i)
                        {
                            // No-op
                        }
                    })
                    .build();

        }

        // blockingConnect waits up to 5 seconds on the calling thread and its result is ignored,
        // so the returned client may still be unconnected.
        if (!sharedClient.isConnected())
        {
            sharedClient.blockingConnect(5, TimeUnit.SECONDS);
        }

        return sharedClient;
    }

    //endregion

    //region Dispatch Message

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        // Nearby reads the messages carried by the intent and reports each one to onFound or
        // onLost.
        Nearby.Messages.handleIntent(intent, new MessageListener()
        {
            @Override
            public void onFound(final Message message)
            {
                // Public and marked for testing so tests can feed a message directly without going
                // through an intent.
                handleMessageReception(message);
            }

            @Override
            public void onLost(final Message message)
            {
                // For now, only log it
                Logger.debug(false, "Lost message via PendingIntent: " + message);
            }
        });
    }

    @VisibleForTesting
    public void handleMessageReception(Message message)
    {
        BeaconMonitor monitor = BeaconMonitor.getInstance();
        // A null list means no beacons are loaded in memory for this process.
        List<BeaconRegion> sessionBeacons = monitor.getBeacons();

        // We don't have loaded beacons, let's check from cache
        if (sessionBeacons == null)
        {
            if (GeofenceCache.hasSaved(getApplicationContext()))
            {
                // Restoring is expected to repopulate BeaconMonitor, so the list is read from the
                // monitor again afterwards.
                GeofenceCache.restore(getApplicationContext());
                sessionBeacons = BeaconMonitor.getInstance().getBeacons();

                // Failed restore for some reason
                if (sessionBeacons == null)
                {
                    return;
                }
            }
            else
            {
                // With no beacons in memory and nothing saved in the cache, the message is
                // dropped.
                return;
            }
        }

        // Collects the region ids of every configured beacon the message matches; one message can
        // match several regions.
        List<String> foundBeacons = new ArrayList<>();

        // Only iBeacon and Eddystone UID message types are handled; any other type leaves the list
        // empty, so nothing is tracked.
        if ("__i_beacon_id".equals(message.getType()))
        {
            IBeaconId beaconId = IBeaconId.from(message);
            String uuid = beaconId.getProximityUuid().toString();
            short major = beaconId.getMajor();
            short minor = beaconId.getMinor();

            for (BeaconRegion r : sessionBeacons)
            {
                if (r instanceof IBeacon)
                {
                    IBeacon anIBeacon = (IBeacon)r;

                    // Check UUID, then major and minor when they are filtered
                    if (uuid.equals(anIBeacon.getIdentifier())
                            && (anIBeacon.getMajor() == null
                                || anIBeacon.getMajor().equals(major)
                                   && (anIBeacon.getMinor() == null || anIBeacon.getMinor().equals(minor))))
                    {
                        // A region matches when its identifier equals the proximity UUID and
                        // either it sets no major, or its major matches and its minor is unset or
                        // matches. For example, a region with major 5 and no minor matches any
                        // beacon with that UUID and major 5, while a region with no major matches
                        // every major and minor.
                        foundBeacons.add(anIBeacon.getId());
                    }
                }
            }
        }
        else if ("__eddystone_uid".equals(message.getType()))
        {
            // Namespace and instance are compared as strings against the region identifier and
            // instance id.
            EddystoneUid beaconUid = EddystoneUid.from(message);
            String namespace = beaconUid.getNamespace();
            String instance = beaconUid.getInstance();

            for (BeaconRegion r : sessionBeacons)
            {
                if (r instanceof EddystoneBeacon)
                {
                    EddystoneBeacon anEddystone = (EddystoneBeacon)r;
                    // Check namespace
                    if (namespace.equals(anEddystone.getIdentifier()))
                    {
                        // If the instance's not set, let's NOT filter
                        if (anEddystone.getInstanceId() == null || anEddystone.getInstanceId().equals(instance))
                        {
                            foundBeacons.add(anEddystone.getId());
                        }
                    }
                }
            }
        }

        for (String b : foundBeacons)
        {
            // Regions with a null id are skipped, so no event carries a null id.
            if (b == null)
            {
                continue;
            }

            // Fresh maps for each beacon keep every event limited to its own id.
            HashMap<String, Object> eventData = new HashMap<>();
            HashMap<String, Object> inAppEventData = new HashMap<>();

            eventData.put("id", b);
            eventData.put("type", "beacon");

            // In-App Event Data is the string form of the Event Data
            inAppEventData.put("data", eventData.toString());

            // Each match produces two outputs: an in-app _GEOFENCE_ENTER event whose data is the
            // map's string form, such as {id=b1, type=beacon} with key order set by HashMap, and a
            // BeaconEnterEvent job for the region id.
            EventTracker.getInstance().track("_GEOFENCE_ENTER", inAppEventData);
            JobDispatcher.getInstance().dispatch(new BeaconEnterEvent(b));
        }
    }

    //endregion
}
