package com.batch.android.time;

/**
 * Class used to check available libraries
 */
public class LibraryDetector
{
    public LibraryDetector() {}

    /**
     * Check if android.support.v4.app.Fragment is available
     *
     * @return boolean
     */
    public static boolean hasSupportFragment()
    {
        try
        {
            // Class.forName with one argument also initializes the class, so its static
            // initializers run on a successful check.
            Class.forName( "android.support.v4.app.Fragment" );
            return true;
        }
        catch ( Throwable e )
        {
            // Catching Throwable also covers Errors such as NoClassDefFoundError or
            // ExceptionInInitializerError, which are not Exceptions; any failure reports the class
            // as absent.
            return false;
        }
    }

    /**
     * Check if android.support.v4.app.NotificationCompat is available
     *
     * @return boolean
     */
    public static boolean hasSupportNotificationCompat()
    {
        // Nothing is cached: every call repeats the class lookup, and so does each check below.
        try
        {
            Class.forName( "android.support.v4.app.NotificationCompat" );
            return true;
        }
        catch ( Throwable e )
        {
            return false;
        }
    }

    /**
     * Check if android.support.v4.app.NotificationCompat$Action is available
     *
     * @return boolean
     */
    public static boolean hasSupportNotificationAction()
    {
        try
        {
            // '$' is the binary-name separator for the nested Action class; a dotted name would
            // not resolve, so this would always return false.
            Class.forName( "android.support.v4.app.NotificationCompat$Action" );
            return true;
        }
        catch ( Throwable e )
        {
            return false;
        }
    }

    /**
     * Check if android.support.v4.app.NotificationManagerCompat is available
     *
     * @return boolean
     */
    public static boolean hasSupportNotificationManager()
    {
        try
        {
            Class.forName( "android.support.v4.app.NotificationManagerCompat" );
            return true;
        }
        catch ( Throwable e )
        {
            return false;
        }
    }

    /**
     * Check if android.support.v7.app.AppCompatActivity is available
     *
     * @return boolean
     */
    public static boolean hasAppCompatActivity()
    {
        try
        {
            Class.forName( "android.support.v7.app.AppCompatActivity" );
            return true;
        }
        catch ( Throwable e )
        {
            return false;
        }
    }

    /**
     * Check if AdvertisingIdClient is available
     *
     * @return boolean
     */
    public static boolean hasAdvertisingIdClient()
    {
        try
        {
            // An absent class and a class that fails to load or initialize both give false here.
            Class.forName( "com.google.android.gms.ads.identifier.AdvertisingIdClient" );
            return true;
        }
        catch ( Throwable e )
        {
            return false;
        }
    }

    /**
     * Check if GoogleCloudMessaging is available
     *
     * @return boolean
     */
    public static boolean hasGoogleCloudMessaging()
    {
        try
        {
            Class.forName( "com.google.android.gms.gcm.GoogleCloudMessaging" );
            return true;
        }
        catch ( Throwable e )
        {
            return false;
        }
    }

    /**
     * Check if InstanceID is available
     *
     * @return boolean
     */
    public static boolean hasInstanceId()
    {
        try
        {
            Class.forName( "com.google.android.gms.iid.InstanceID" );
            return true;
        }
        catch ( Throwable e )
        {
            return false;
        }
    }
}
