/*
 * Holds one subscription record as plain fields, filled either through setters or from a JSON
 * object. The JSON constructor reads eleven keys with the strict org.json getters, so a missing
 * key, or a value that cannot be converted, throws JSONException and no object is produced.
 * Besides the accessors, its only logic formats the expiration time as a short, locale-dependent
 * date.
 */
package com.calrozo.subscriptions.subscriptions;

import android.support.annotation.NonNull;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription {
    @NonNull
    private String productId = "";
    @NonNull
    private String transactionId = "";
    @NonNull
    private String originalTransactionId = "";
    @NonNull
    private String purchasePlatform = "";
    /**
     * Both timestamps are read with getLong; getLocalizedExpirationDateString treats
     * expirationDate as milliseconds since the epoch, as java.util.Date does.
     */
    private long purchaseDate;
    private long expirationDate;
    private int cancellationReason;
    private int expirationIntent;
    private int cancellationDate;
    private int autoRenewStatus;
    private int verificationStatus;

    /**
     * Leaves every string as "" and every number as 0.
     */
    public Subscription() {
    }

    /**
     * Each key is read with the strict getters; org.json also coerces numeric strings, so "5" is
     * accepted where a number is expected.
     */
    public Subscription(JSONObject jsonObject) throws JSONException {
        productId = jsonObject.getString("productId");
        transactionId = jsonObject.getString("transactionId");
        originalTransactionId = jsonObject.getString("originalTransactionId");
        purchaseDate = jsonObject.getLong("purchaseDate");
        expirationDate = jsonObject.getLong("expirationDate");
        cancellationReason = jsonObject.getInt("cancellationReason");
        expirationIntent = jsonObject.getInt("expirationIntent");
        cancellationDate = jsonObject.getInt("cancellationDate");
        autoRenewStatus = jsonObject.getInt("autoRenewStatus");
        verificationStatus = jsonObject.getInt("verificationStatus");
        purchasePlatform = jsonObject.getString("purchasePlatform");
    }

    public String getLocalizedExpirationDateString() {
        // Uses the default locale and time zone at call time, so the same expirationDate can print
        // differently on different devices; an expirationDate of 0 prints the epoch day in zones
        // at or east of UTC and the day before it in zones west of UTC.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        String ret = df.format(new Date(expirationDate));
        return ret;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    public void setProductId(@NonNull String productId) {
        this.productId = productId;
    }

    @NonNull
    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(@NonNull String transactionId) {
        this.transactionId = transactionId;
    }

    @NonNull
    public String getOriginalTransactionId() {
        return originalTransactionId;
    }

    public void setOriginalTransactionId(@NonNull String originalTransactionId) {
        this.originalTransactionId = originalTransactionId;
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public int getCancellationReason() {
        return cancellationReason;
    }

    public void setCancellationReason(int cancellationReason) {
        this.cancellationReason = cancellationReason;
    }

    public int getExpirationIntent() {
        return expirationIntent;
    }

    public void setExpirationIntent(int expirationIntent) {
        this.expirationIntent = expirationIntent;
    }

    public int getCancellationDate() {
        return cancellationDate;
    }

    public void setCancellationDate(int cancellationDate) {
        this.cancellationDate = cancellationDate;
    }

    public int getAutoRenewStatus() {
        return autoRenewStatus;
    }

    public void setAutoRenewStatus(int autoRenewStatus) {
        this.autoRenewStatus = autoRenewStatus;
    }

    public int getVerificationStatus() {
        return verificationStatus;
    }

    public void setVerificationStatus(int verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

    @NonNull
    public String getPurchasePlatform() {
        return purchasePlatform;
    }

    public void setPurchasePlatform(@NonNull String purchasePlatform) {
        this.purchasePlatform = purchasePlatform;
    }
}
