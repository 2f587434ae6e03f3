// Stand-in: product details of the in-app billing helper (the Play billing service can't be had here).
package com.bravavo.game.plugin.pay.google.util;

/**
 * A product the store knows; the price is null when the store gave none.
 */
public class SkuDetails {
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
