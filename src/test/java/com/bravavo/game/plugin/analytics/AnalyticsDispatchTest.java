/*
 * Sends engine messages through GameTestSupport.fromEngine and reads what the analytics plugins
 * passed to TalkingDataGA, whose records list every call it received. Message 70 calls a function
 * by name on the analytics plugins, 80 on the plugin whose SDK name matches, 50 gets a JSON reply,
 * and 8 to 11 carry @-separated fields. Clearing the records after launch keeps the init call out
 * of the counts.
 */
package com.bravavo.game.plugin.analytics;

import com.evnorio.candytown.GameTestSupport;
import com.tendcloud.tenddata.TalkingDataGA;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import start.ShadowGameDispatcher;

import static com.evnorio.candytown.GameTestSupport.fromEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameDispatcher.class)
public class AnalyticsDispatchTest {

    @Test
    public void functionNamesReachThePluginsOfTheTypeOrTheSdkName() throws Exception {
        GameTestSupport.launch();
        assertTrue(TalkingDataGA.records().get(0).startsWith("init CANDYTOWN_TALKINGDATA_KEY google_play"));
        TalkingDataGA.clear();

        // Of the four calls only two leave a record: an unknown function name and an SDK name
        // differing in case both do nothing.
        fromEngine("70", "{\"func\":\"addEvetn\",\"info\":\"level_up\"}");
        fromEngine("70", "{\"func\":\"noSuchFunc\",\"info\":\"x\"}");
        // info splits on && into level id, name and result, which the record shows as lvlId,
        // lvlName and lvlInfo.
        fromEngine("80", "{\"sdk\":\"talkingData\",\"func\":\"onLevel\",\"info\":\"10&&Sugar Hill&&win\"}");
        // the SDK name must match exactly
        fromEngine("80", "{\"sdk\":\"TalkingData\",\"func\":\"addEvetn\",\"info\":\"lost\"}");
        List<String> records = TalkingDataGA.records();
        assertEquals(2, records.size());
        assertTrue(records.get(0).contains("onEvent level_up"));
        assertEquals("onEvent level {lvlId=10, lvlInfo=win, lvlName=Sugar Hill}", records.get(1));

        fromEngine("50", "{\"func\":\"unlockAchievement\",\"info\":\"first_win\"}");
        // The reply to 50 echoes func and info and carries ret, which is false here.
        JSONObject reply = new JSONObject(ShadowGameDispatcher.last("50"));
        assertEquals("unlockAchievement", reply.getString("func"));
        assertEquals("first_win", reply.getString("info"));
        assertFalse(reply.getBoolean("ret"));
    }

    @Test
    public void gameAnalyticsMessagesReachTheAnalyticsPlugins() throws Exception {
        GameTestSupport.launch();
        TalkingDataGA.clear();

        fromEngine("8", "tutorial_done");
        // Fields split on @: 12@1 gives a setLevel record ending in 12, 500@daily_bonus becomes a
        // 500.0 reward, and an item message needs all three fields, since hammer@2 without a
        // reason adds no record, leaving four in all.
        fromEngine("9", "12@1");
        fromEngine("10", "500@daily_bonus");
        fromEngine("11", "hammer@2@level_reward");
        fromEngine("11", "hammer@2");
        List<String> records = TalkingDataGA.records();
        assertEquals(4, records.size());
        assertEquals("onEvent tutorial_done", records.get(0));
        assertTrue(records.get(1).matches("setLevel \\S+ 12"));
        assertEquals("onReward 500.0 daily_bonus", records.get(2));
        assertEquals("onEvent rewardItem {count=2, item=hammer, reason=level_reward}", records.get(3));
    }
}
