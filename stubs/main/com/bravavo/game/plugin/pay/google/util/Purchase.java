// Stand-in: a purchase of the in-app billing helper (the Play billing service can't be had here).
package com.bravavo.game.plugin.pay.google.util;

/**
 * An owned product: order, package, sku, state (0 = purchased), time, token and the developer
 * payload given when the flow was launched.
 */
public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final int purchaseState;
    private final long purchaseTime;
    private final String token;
    private final String developerPayload;

    public Purchase(String orderId, String packageName, String sku, int purchaseState, long purchaseTime,
                    String token, String developerPayload) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
