/*
 * Callbacks that report billing setup with a price map, unsupported billing, and purchase
 * outcomes.
 */
package com.bravavo.game.plugin.pay;

import com.bravavo.game.plugin.pay.google.model.IlsIapItem;

import java.util.Map;

public interface IlsIapListener
{
    public void initialSuccess(Map<String, String> priceMap);

    public void notSupported();

    public void purchaseSuccess(IlsIapItem item);

    public void purchaseFailed();
}
