/*
 * Handles geofence transitions delivered through Google Play services location. Each triggering
 * geofence other than the refresh marker is reported as an in-app enter or exit event carrying
 * location data, then all of their ids are grouped into one GeofenceEnterEvent or
 * GeofenceExitEvent job. When the refresh marker fence is among those triggered, a meta exit event
 * is tracked and GeofenceManager refreshes from the triggering location.
 */
package com.batch.android;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.batch.android.annotation.Keep;
import com.batch.android.time.Logger;
import com.batch.android.json.JSONException;
import com.batch.android.json.JSONObject;
import com.batch.android.module.event.GeofenceEnterEvent;
import com.batch.android.module.event.GeofenceEvent;
import com.batch.android.module.event.GeofenceExitEvent;
import com.batch.android.region.geofence.GeofenceErrors;
import com.batch.android.region.geofence.GeofenceManager;
import com.batch.android.processing.EventTracker;
import com.batch.android.processing.JobDispatcher;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Keep
public class GeofenceTransitionsIntentService extends IntentService
{

    private static final String GEOFENCE_TAG = "GeofenceTransitionsIS";

    @Override
    public void onCreate()
    {
        super.onCreate();
        Batch.onServiceCreate(this, false);
    }

    @Override
    public void onDestroy()
    {
        Batch.onServiceDestroy(this);
        super.onDestroy();
    }

    public GeofenceTransitionsIntentService()
    {
        super(GEOFENCE_TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        // A null result is handled by handleGeofencingEvent, which logs it and returns.
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        handleGeofencingEvent(event);
    }

    @VisibleForTesting
    public void handleGeofencingEvent(GeofencingEvent event)
    {
        // Some problem, log it and we're good
        if (event == null)
        {
            Logger.error("GeofenceTransitionIntentService triggered but did not received a geofencing event");
            return;
        }

        // Error events stop processing after logging the message GeofenceErrors maps from the
        // error code.
        if (event.hasError())
        {
            Logger.error(GeofenceErrors.getMessageForCode(event.getErrorCode()));
            return;
        }

        int transition = event.getGeofenceTransition();
        event.getGeofenceTransition();

        List<Geofence> fences = event.getTriggeringGeofences();

        // eventDatas is shared by every fence below: id and type are overwritten on each pass. For
        // example, {lat, lng, acc, type=geofence} becomes {lat, lng, acc, type=zone, id=A} for
        // fence A, and then id=B for fence B.
        Map<String, Object> jsonEventDatas = buildEventData(event);
        JSONObject eventDatas = new JSONObject(jsonEventDatas);

        if (fences != null && !fences.isEmpty())
        {
            // Ids for the grouped job; because this is a set, duplicate request ids collapse to
            // one.
            HashSet<String> ids = new HashSet<>(fences.size());
            boolean needMetaRefresh = false;
            for (Geofence f : fences)
            {
                // Check then refresh meta event
                if (f.getRequestId().equals("GLOBAL_REFRESH_GEOFENCE"))
                {
                    // The refresh marker is not a user zone: it is kept out of ids and out of the
                    // per-fence events and only triggers the refresh below.
                    needMetaRefresh = true;
                }
                else
                {
                    ids.add(f.getRequestId());

                    // Only EXIT maps to _GEOFENCE_EXIT; ENTER, DWELL and any other transition are
                    // tracked as _GEOFENCE_ENTER.
                    String inAppEventName = transition == Geofence.GEOFENCE_TRANSITION_EXIT ?
                            "_GEOFENCE_EXIT" :
                            "_GEOFENCE_ENTER";

                    try
                    {
                        // Set ID of geofence
                        eventDatas.put("id", f.getRequestId());
                        // Set event type
                        eventDatas.put("type", "zone");
                    }
                    catch (JSONException e)
                    {
                        // A failed put is logged, and tracking continues with whatever eventDatas
                        // already holds.
                        Logger.error("Cannot put geofence id in jsonEventDatas", e);
                    }

                    Map<String, Object> inAppEventData = new HashMap<String, Object>();

                    inAppEventData.put("data", eventDatas.toString());

                    EventTracker.getInstance().track(inAppEventName.toUpperCase(Locale.US), inAppEventData);
                }
            }

            // Dispatch an enter or exit event for the triggered geofences
            if (!ids.isEmpty())
            {
                JobDispatcher dispatcher = JobDispatcher.getInstance();

                GeofenceEvent neutrinoEvent;

                // ENTER and DWELL become an enter job; every other transition, including EXIT,
                // becomes an exit job.
                if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL)
                {
                    neutrinoEvent = new GeofenceEnterEvent(ids, event.getTriggeringLocation());
                }
                else
                {
                    neutrinoEvent = new GeofenceExitEvent(ids, event.getTriggeringLocation());
                }

                // Do the job
                dispatcher.dispatch(neutrinoEvent);
            }

            // At this point eventDatas holds the id and zone type of the last non-marker fence
            // processed, or only the location data with type geofence when the marker was the sole
            // fence.
            if (needMetaRefresh)
            {
                Map<String, Object> inAppEventData = new HashMap<String, Object>();

                inAppEventData.put("data", eventDatas.toString());

                EventTracker.getInstance().track("_GEOFENCE_EXIT_META".toUpperCase(Locale.US), inAppEventData);

                // Try to refresh
                GeofenceManager gm = GeofenceManager.getInstance();
                // The refresh receives this service as context together with the triggering
                // location.
                gm.refresh(this, event.getTriggeringLocation());
            }
        }
    }

    /**
     * Build the data JSON dictionnary object from the event's information
     *
     * @param event
     *            the geofencing Event
     * @return the object to put in your Data JSON dictionnary
     */
    private Map<String, Object> buildEventData(GeofencingEvent event)
    {
        Location location = event.getTriggeringLocation();
        // Negative accuracy is clamped to 0, so -3 becomes 0.0 while 12.5 stays 12.5.
        double accuracy = Math.max(0, location.getAccuracy());

        Map<String, Object> data = new HashMap<String, Object>();

        data.put("lat", location.getLatitude());
        data.put("lng", location.getLongitude());
        data.put("type", "geofence");
        data.put("acc", accuracy);

        long date = location.getTime();

        // The date is added only for a positive fix time, as epoch milliseconds stored in a
        // double; a time of 0 leaves it out.
        if (date > 0)
        {
            data.put("date", (double) date);
        }

        return data;
    }
}
