/*
 * Sends a successful charge, then a mission start, an item purchase, a mission failure and a
 * system currency reward, and waits for each matching record on the local server by one key. A
 * session is open from onResume until onPause near the end, and drain lets the hub's sends and
 * replies finish before the test returns.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cloudapi.AdRoutes;
import cloudapi.CloudServer;

/** Payments and game analytics (missions, items, virtual currency) reach the server at once. */
@RunWith(RobolectricTestRunner.class)
public class GameAnalyticsTest {

    @Test
    public void paymentsAndGameRecordsAreSent() throws Exception {
        CloudServer s = AdsTestSupport.initWithAnalytics();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LASAnalytics.onResume(activity);

        // A paid charge: "f2.gems", an in-app purchase of 99 in USD through Google Play,
        // identified by the order id the record is matched on.
        LASIapTransaction charge = new LASIapTransaction("f2.gems", LASIapTransaction.TYPE_IN_APP, 99, "USD");
        charge.setOrderId("f2-order");
        charge.setPaySource(LASIapTransaction.PAYSOURCE_GOOGLE_PLAY);
        LASAnalytics.onChargeSuccess(charge);
        JSONObject paid = AdsTestSupport.awaitRecord(s, AdRoutes.PAYMENTS, "transactionId", "f2-order");
        // A successful charge is stored with status "3", and a paid charge carries no
        // isVirtualCurrency field.
        assertEquals("3", paid.getString("status"));
        assertFalse(paid.has("isVirtualCurrency"));

        // The item is bought while the mission started here is still open, so the item record
        // carries that mission's name.
        LASGameAnalytics.onMissionBegin("f2-mission", "boss");
        LASGameAnalytics.onItemPurchase("f2-sword", "weapon", 2, 300);
        LASGameAnalytics.onMissionFailed("f2-mission", "timeout");
        // A reward charge with price 0 and 50 units of virtual currency, given by the system for
        // "daily"; it is expected as a GameVirtualCurrency record.
        LASIapTransaction reward = new LASIapTransaction("f2.coins", LASIapTransaction.TYPE_IN_APP, 0, "USD");
        reward.setOrderId("f2-reward");
        reward.setPaySource(LASIapTransaction.PAYSOURCE_GOOGLE_PLAY);
        reward.setVirtualCurrencyAmount(50);
        LASGameAnalytics.onChargeSystemReward(reward, "daily");

        JSONObject item = AdsTestSupport.awaitRecord(s, "GameItem", "itemId", "f2-sword");
        assertEquals("f2-mission", item.getString("mission"));
        // A purchase is stored with operateType "0".
        assertEquals("0", item.getString("operateType"));
        JSONObject failed = AdsTestSupport.awaitRecord(s, "GameMission", "reason", "timeout");
        // The failed mission is found by its reason "timeout" and is stored with status "2".
        assertEquals("2", failed.getString("status"));
        JSONObject currency = AdsTestSupport.awaitRecord(s, "GameVirtualCurrency", "transactionId", "f2-reward");
        assertEquals("daily", currency.getString("reason"));
        // The currency amount is stored as a number, read back as a long.
        assertEquals(50, currency.getLong("virtualCurrencyAmount"));
        LASAnalytics.onPause(activity);
        AdsTestSupport.drain();
    }
}
