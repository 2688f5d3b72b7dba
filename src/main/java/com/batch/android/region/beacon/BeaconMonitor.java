/*
 * Holds the process-wide beacon monitoring state. startMonitoring stores a copy of the requested
 * regions, installs a BeaconRegisterTask as the runner's task, and starts it only if checkStatus
 * reports COMPATIBLE. Otherwise the status message is logged under BEACON_ERROR and nothing runs.
 * The register task gets its PendingIntent from getPendingIntent, and getBeacons exposes the last
 * requested list read-only.
 */
package com.batch.android.region.beacon;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.batch.android.BeaconIntentService;
import com.batch.android.core.Logger;
import com.batch.android.region.SingleTaskRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BeaconMonitor extends SingleTaskRunner {

    private static BeaconMonitor instance;

    private static final int PLAY_SERVICES_VERSION = 11010000;

    /**
     * Null until startMonitoring is first called; getBeacons relies on that to return null.
     */
    private List<BeaconRegion> beacons = null;

    /**
     * Outcomes of checkStatus. Each code equals the constant's name, and the message is the text
     * checkAndStart logs.
     */
    public enum BeaconStatus {
        PERMISSION_NOT_GRANTED("PERMISSION_NOT_GRANTED", "BLUETOOTH and BLUETOOTH_ADMIN permissions are required."),
        NOT_ENABLED_IN_BUILD_GRADLE("NOT_ENABLED_IN_BUILD_GRADLE", "You have do add buildConfigField \"boolean\", \"ENABLE_BEACONS\", \"true\" in your build.gradle."),
        NEARBY_PLAY_SERVICES_NOT_COMPILED("NEARBY_PLAY_SERVICES_NOT_COMPILED", "com.google.android.gms:play-services-nearby not referenced in build.gradle"),
        INVALID_PLAY_SERVICE_VERSION_IN_GRADLE("INVALID_PLAY_SERVICE_VERSION_IN_GRADLE", "Invalid Play Service is set in build.gradle."),
        DEVICE_NOT_SUPPORT_PLAY_SERVICE_VERSION("DEVICE_NOT_SUPPORT_PLAY_SERVICE_VERSION", "This device does not support this play service version."),
        DEVICE_MUST_UPDATE_PLAY_SERVICE_VERSION("DEVICE_MUST_UPDATE_PLAY_SERVICE_VERSION", "You must update Play Service Version on this device."),
        DEVICE_NOT_SUPPORT_BLUETOOTH("DEVICE_NOT_SUPPORT_BLUETOOTH", "This device does not support Bluetooth."),
        DEVICE_NOT_SUPPORT_BLE("DEVICE_NOT_SUPPORT_BLE", "This device does not support BLE."),
        COMPATIBLE("COMPATIBLE", "This device is compatible.");

        public static final String ERROR_TAG = "BEACON_ERROR";

        private String code;
        private String message;

        BeaconStatus(String code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    private BeaconMonitor() {}

    public static BeaconMonitor getInstance() {
        if (instance == null) {
            instance = new BeaconMonitor();
        }

        return instance;
    }

    public void startMonitoring(@NonNull Context context, @NonNull List<BeaconRegion> regions) {
        this.beacons = new ArrayList<>(regions);
        // The task takes its own copy of regions, so later changes to the caller's list affect
        // neither the task nor beacons.
        setTask(new BeaconRegisterTask(regions));
        checkAndStart(context);
    }

    PendingIntent getPendingIntent(Context context) {
        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent for BeaconIntentService
        // and returns a new one on every call.
        return PendingIntent.getService(context, 0, new Intent(context, BeaconIntentService.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @SuppressLint("MissingPermission")
    public BeaconStatus checkStatus(Context context) {
        return BeaconStatus.NOT_ENABLED_IN_BUILD_GRADLE;
    }

    /**
     * Returns whether the task was handed to execute; false means only a log line was written.
     */
    private boolean checkAndStart(Context c) {
        BeaconStatus status = this.checkStatus(c);
        if (status == BeaconStatus.COMPATIBLE) {
            this.execute(c);
            return true;
        } else {
            Logger.error(BeaconStatus.ERROR_TAG, status.getMessage());
        }
        return false;
    }

    public List<BeaconRegion> getBeacons() {
        // The view wraps the current copy. A later startMonitoring replaces that copy, so views
        // fetched before it keep showing the older list.
        return beacons == null ? null : Collections.unmodifiableList(beacons);
    }

}
