/*
 * Test support for the game shell: launches GameMainActivity the way the start does (the cloud API replacement with
 * the game's own ids, the engine stand-in), and lets posted work run. Test classes using it need
 * @Config(shadows = start.ShadowGameDispatcher.class).
 */
package com.evnorio.candytown;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import as.leap.TestUtils;
import cloudapi.CloudApi;
import cloudapi.CloudServer;

import com.bravavo.game.GameActivity;
import com.bravavo.game.GameDispatcher;
import com.bravavo.game.GameService;
import com.bravavo.game.plugin.GamePluginMgr;
import com.bravavo.game.plugin.analytics.GamePlugin_Analytics_Ils;
import com.tendcloud.tenddata.TalkingDataGA;

import game.GameConstConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import start.ShadowGameDispatcher;

import static org.robolectric.Shadows.shadowOf;

public final class GameTestSupport {

    /**
     * One cloud server for the whole JVM, started by the first create and never stopped.
     */
    private static CloudServer server;

    private GameTestSupport() {
    }

    /** Starts the game as a fresh process would and lets its start-up run. */
    public static ActivityController<GameMainActivity> launch() throws Exception {
        ActivityController<GameMainActivity> controller = create().start().postCreate(null).resume().visible();
        settle();
        return controller;
    }

    /** A fresh process's game activity, created but not yet started. */
    public static ActivityController<GameMainActivity> create() throws Exception {
        // Guarded so that only one server is ever started.
        synchronized (GameTestSupport.class) {
            if (server == null) {
                GameConstConfig config = new GameConstConfig();
                server = CloudApi.start(config.getString(GamePlugin_Analytics_Ils.SDK_ID), config.getString(GamePlugin_Analytics_Ils.SDK_KEY));
            }
        }
        // Set on every create, since a test may have pointed the SDK at another server.
        TestUtils.useRestServer(server.api());
        TestUtils.useFileServer(server.api());
        TestUtils.useAnalyticsServer(server.api() + "/ana/at");
        // A fresh process: no plugins yet (a new manager, since removeAllPlugin throws on a filled list).
        GameService._mgrGamePlugin = new GamePluginMgr();
        // Runs after the new manager is set, so it works on an empty list.
        GameService.cleanAllPlugin();
        // Cleared so each launch loads its own interstitial.
        GameActivity.mInterstitialAd = null;
        TalkingDataGA.clear();
        // Cleared so last() and received() see only this launch's messages.
        ShadowGameDispatcher.reset();
        signPackage();
        return Robolectric.buildActivity(GameMainActivity.class).create();
    }

    /** An installed app is signed; Robolectric's package is not, so give it a certificate. */
    public static void signPackage() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
    }

    /** Hands the app an engine message and lets it be handled. */
    public static void fromEngine(String id, String msg) throws Exception {
        GameDispatcher.postMsgFromC(id, msg);
        settle();
    }

    /** Runs due main-thread work (and the 100 ms message delay) while other threads finish theirs. */
    public static void settle() throws Exception {
        // 150 ms covers the 100 ms message delay; the 30 idle-and-sleep rounds (about 300 ms) let
        // background threads post their results back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
