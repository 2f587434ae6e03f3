// Stand-in: the in-app billing helper without the Play billing service (which can't be had here). It answers unpaid.
package com.bravavo.game.plugin.pay.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A store with no payment behind it: setup works, the products asked for are known (without a
 * price), nothing is owned, and every purchase flow ends cancelled, unpaid. Only a test may approve
 * one purchase with {@link #approveNextPurchase(String)}; that purchase is then owned until it is
 * consumed. Results are posted to the main thread, as the real helper delivers them.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String TAG = "IabHelper";

    /** Products owned on this device and not consumed yet. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    /** Skus whose next purchase flow a test approved. */
    private static final Set<String> approved = new HashSet<String>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
        // The public key is ignored. The real helper uses it to verify purchase signatures;
        // purchases here carry none.
        this.context = context.getApplicationContext();
    }

    /** For tests only: the next purchase flow for this sku ends paid. */
    public static synchronized void approveNextPurchase(String sku) {
        approved.add(sku);
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            inventory.purchaseMap.putAll(owned);
        }
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                inventory.skuMap.put(sku, new SkuDetails(null));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (approved.remove(sku)) {
                String id = UUID.randomUUID().toString();
                purchase = new Purchase("GPA." + id, context.getPackageName(), sku, 0,
                        System.currentTimeMillis(), "token-" + id, extraData);
                owned.put(sku, purchase);
            }
        }
        final Purchase result = purchase;
        logDebug("purchase flow for " + sku + (result == null ? " ends unpaid" : " ends paid"));
        post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), result);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final boolean wasOwned;
        synchronized (IabHelper.class) {
            wasOwned = owned.remove(purchase.getSku()) != null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, wasOwned
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
            }
        });
    }

    /** No store screen is ever started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        // The real helper throws on calls made after dispose(). Here those calls still run and
        // change what is owned, and only their results are dropped.
        disposed = true;
    }

    private void post(final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    r.run();
                }
            }
        });
    }

    private void logDebug(String msg) {
        if (debugLogging) {
            Log.d(TAG, msg);
        }
    }
}
