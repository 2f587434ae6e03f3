package com.bravavo.game.plugin.pay;

import com.bravavo.game.GameDispatcher;
import com.bravavo.game.plugin.pay.google.util.IabHelper;
import com.evnorio.candytown.GameTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import start.ShadowGameDispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameDispatcher.class)
public class GamePlugin_Pay_GoogleTest {

    /**
     * Collects every reply of the id in the order sent, unlike last(), which gives only the
     * newest.
     */
    private static List<String> replies(String id) {
        List<String> out = new ArrayList<String>();
        for (String[] m : ShadowGameDispatcher.received()) {
            if (m[0].equals(id)) {
                out.add(m[1]);
            }
        }
        return out;
    }

    @Test
    public void ordersAreAnsweredInTurnAndAnUnknownReceiptIsInvalid() throws Exception {
        GameTestSupport.launch();
        // The store answers unpaid unless told otherwise; here the first purchase is paid.
        IabHelper.approveNextPurchase("coins_100");
        // Both orders are posted before settling, so each must be answered in turn.
        GameDispatcher.postMsgFromC("16", "{\"channel\":0,\"id\":\"coins_100\",\"money\":100,\"ex\":\"first\"}");
        GameDispatcher.postMsgFromC("16", "{\"channel\":0,\"id\":\"coins_500\",\"money\":500,\"ex\":\"second\"}");
        GameTestSupport.settle();

        List<String> results = replies("16");
        assertEquals(2, results.size());
        // A reply is a status digit followed by JSON: "0" for paid, and "1" for the second order,
        // which the store leaves unpaid.
        assertTrue(results.get(0).startsWith("0{"));
        JSONObject paid = new JSONObject(results.get(0).substring(1));
        assertEquals("coins_100", paid.getString("goodsID"));
        // coins carries the order's money value.
        assertEquals(100, paid.getInt("coins"));
        assertEquals("GooglePlay", paid.getString("channel"));
        assertTrue(results.get(1).startsWith("1{"));
        assertEquals("coins_500", new JSONObject(results.get(1).substring(1)).getString("goodsID"));

        // The cloud was never told this purchase is valid, so its receipt is refused.
        JSONObject verify = new JSONObject().put("payToken", paid.getString("payToken"))
                .put("payTime", paid.getLong("payTime")).put("orderID", paid.getString("orderID")).put("goodsID", "coins_100");
        // The answer to a receipt check (19) comes on message 18, with the same orderID and ret
        // 700.
        GameTestSupport.fromEngine("19", verify.toString());
        JSONObject invalid = new JSONObject(ShadowGameDispatcher.last("18"));
        assertEquals(paid.getString("orderID"), invalid.getString("orderID"));
        assertEquals(700, invalid.getInt("ret"));
    }
}
