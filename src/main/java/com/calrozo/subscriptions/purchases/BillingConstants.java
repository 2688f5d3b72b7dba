package com.calrozo.subscriptions.purchases;

/** SKU ids of the subscriptions; BillingManager sets them from the settings (res/values). */
public class BillingConstants {
    /**
     * These stay null until a BillingManager is constructed.
     */
    public static String SKU_ID_WEEK;
    public static String SKU_ID_MONTH;
    public static String SKU_ID_YEAR;
}
