// Stand-in: product details of the in-app billing helper (the Play billing service can't be had here).
package com.bravavo.game.plugin.pay.google.util;

/**
 * A product the store knows; the price is null when the store gave none.
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
