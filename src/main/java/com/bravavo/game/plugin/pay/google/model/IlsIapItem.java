/*
 * Plain data holder for one store purchase as reported, filled field by field through setters
 * after the empty constructor. Fields start as null or zero until set. packageName has only a
 * setter and userId only a getter in this class.
 */
package com.bravavo.game.plugin.pay.google.model;

/**
 * A purchase as the store reported it.
 */
public class IlsIapItem {

    private String appStore;
    private String orderId;
    private String packageName;
    private String productId;
    /**
     * A code from the store, kept as given without interpretation.
     */
    private int purchaseState;
    private long purchaseTime;
    private String token;
    private String userId;

    /**
     * Builds an empty item; every field stays null or zero until its setter runs.
     */
    public IlsIapItem() {
    }

    public String getAppStore() {
        return appStore;
    }

    public void setAppStore(String appStore) {
        this.appStore = appStore;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }
}
