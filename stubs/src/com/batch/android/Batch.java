// Stand-in for the Batch push SDK (not served): keeps what it is told; no push service, no server.
package com.batch.android;

import android.graphics.Bitmap;

import java.util.EnumSet;

public final class Batch {
    private static Config sConfig;

    public static void setConfig(Config config) {
        sConfig = config;
    }

    public static final class Push {
        private static String sGCMSenderId;
        private static int sSmallIconResourceId;
        private static Bitmap sLargeIcon;
        private static EnumSet<PushNotificationType> sNotificationsType = EnumSet.allOf(PushNotificationType.class);

        public static void setGCMSenderId(String senderId) {
            sGCMSenderId = senderId;
        }

        public static void setSmallIconResourceId(int resourceId) {
            sSmallIconResourceId = resourceId;
        }

        public static void setLargeIcon(Bitmap icon) {
            sLargeIcon = icon;
        }

        public static void setNotificationsType(EnumSet<PushNotificationType> types) {
            sNotificationsType = types;
        }
    }
}
