// Stand-in: inventory of the in-app billing helper (the Play billing service can't be had here).
package com.bravavo.game.plugin.pay.google.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Products owned and product details, as one query returned them.
 */
public class Inventory {
    final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

}
