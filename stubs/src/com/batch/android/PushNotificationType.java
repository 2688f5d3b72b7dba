// Stand-in for the Batch push SDK's PushNotificationType (not served).
package com.batch.android;

public enum PushNotificationType {
    NONE, SOUND, VIBRATE, LIGHTS, ALERT
}
