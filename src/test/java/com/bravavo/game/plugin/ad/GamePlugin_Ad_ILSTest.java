/*
 * Launches the game activity, points the SDK at a local test server holding one interstitial, and
 * creates the first ad plugin by hand so it loads that ad. Once the plugin is ready, engine
 * message 42 must be answered with a JSON readiness reply and message 40 must put an AdDialog on
 * screen. ShadowGameDispatcher records what goes back to the engine, and the server is stopped in
 * finally so a failed assertion cannot leave it running.
 */
package com.bravavo.game.plugin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import as.leap.AdDialog;
import as.leap.TestUtils;
import cloudapi.AdRoutes;
import cloudapi.CloudApi;
import cloudapi.CloudServer;

import com.bravavo.game.GameService;
import com.bravavo.game.plugin.analytics.GamePlugin_Analytics_Ils;
import com.evnorio.candytown.GameMainActivity;
import com.evnorio.candytown.GameTestSupport;

import game.GameConstConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.ShadowGameDispatcher;

import static org.robolectric.Shadows.shadowOf;

/** Messages 40/42: the engine asks the ILS ad plugin whether its ad is ready (42) and shows it (40). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameDispatcher.class)
public class GamePlugin_Ad_ILSTest {

    @Test
    public void engineAsksForAndShowsTheAdOfTheReplacement() throws Exception {
        GameMainActivity game = GameTestSupport.launch().get();
        // A server with an ad to serve, as the start's; the ILS plugin loads it when created.
        GameConstConfig config = new GameConstConfig();
        // The server is started with the id and key the game's config holds for the ILS analytics
        // plugin, so the SDK's requests match it.
        CloudServer server = CloudApi.start(config.getString(GamePlugin_Analytics_Ils.SDK_ID), config.getString(GamePlugin_Analytics_Ils.SDK_KEY));
        try {
            AdRoutes.putInterstitial(server, null, "com.example.sugarrush", 40, "ad image".getBytes("UTF-8"));
            TestUtils.useRestServer(server.api());
            final GamePlugin_Ad_ILS plugin = (GamePlugin_Ad_ILS) GameService._mgrGamePlugin.getPlugins("ad").get(0);
            plugin.doCreate(game, null);
            // The plugin becomes ready asynchronously, so the loop keeps running queued
            // main-looper tasks and sleeping 10 ms until it is ready or 10 seconds pass; if it
            // never becomes ready, the readiness reply below fails the test.
            long end = System.currentTimeMillis() + 10000;
            while (!plugin.isReady() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            GameTestSupport.fromEngine("42", "ils");
            JSONObject ready = new JSONObject(ShadowGameDispatcher.last("42"));
            assertTrue(ready.getBoolean("isReady"));
            assertEquals("ils", ready.getString("plat"));

            GameTestSupport.fromEngine("40", "{\"action\":\"show\",\"type\":2,\"plat\":\"ils\"}");
            assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            plugin.doDestroy(game);
        } finally {
            server.stop();
        }
    }
}
