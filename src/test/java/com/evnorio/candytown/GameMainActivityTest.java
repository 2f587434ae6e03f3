package com.evnorio.candytown;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravavo.game.GameActivity;
import com.bravavo.game.GameDispatcher;
import com.bravavo.game.GameService;
import com.bravavo.game.plugin.googleservices.GamePlugin_GoogleServices;
import com.google.android.gms.ads.AdService;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.ShadowGameDispatcher;

import static com.evnorio.candytown.GameTestSupport.fromEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameDispatcher.class)
public class GameMainActivityTest {

    @Test
    public void launchUnpacksConfigLoadsPluginsHandshakesAndDropsLogo() throws Exception {
        // No crash handler from an earlier test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        ActivityController<GameMainActivity> controller = GameTestSupport.create();
        GameMainActivity act = controller.get();
        // The engine frame is the content's first child, and the logo is its last child.
        ViewGroup engine = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        ImageView logo = (ImageView) engine.getChildAt(engine.getChildCount() - 1);
        assertNotNull(logo.getDrawable());
        // The logo is checked before the rest of start-up, which removes it.
        controller.start().postCreate(null).resume().visible();
        GameTestSupport.settle();

        assertTrue(new File(act.getFilesDir(), "game_cfg/cfg.json").isFile());
        // Message 1 carries the app version and channel.
        JSONObject info = new JSONObject(ShadowGameDispatcher.last("1"));
        assertEquals("1.0", info.getString("version"));
        assertEquals("google_play", info.getString("app_channel"));
        // Message 100 is 32 uppercase hex characters.
        assertTrue(ShadowGameDispatcher.last("100").matches("[0-9A-F]{32}"));
        // The config's extra plugins join GameConfig's three.
        assertEquals(1, GameService._mgrGamePlugin.getPlugins("sns").size());
        assertEquals(2, GameService._mgrGamePlugin.getPlugins("analytics").size());
        // Crash reporting was registered on resume.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof net.hockeyapp.android.ExceptionHandler);
        // The renderer's surface was created, so the logo over the engine view is gone.
        assertNull(logo.getParent());
    }

    @Test
    public void lifecycleBackKeyAndNewIntentReachThePluginsAndANotificationTapClosesTheCopy() throws Exception {
        ActivityController<GameMainActivity> controller = GameTestSupport.launch();
        final List<Object> got = new ArrayList<Object>();
        // An array so the anonymous plugin sees the change made later in the test.
        final boolean[] takesBack = {false};
        // Added after launch, so it gets only the calls below.
        GameService._mgrGamePlugin.addPlugin(new GamePlugin_GoogleServices() {
            @Override
            public void doPause(Activity act, boolean isBefore) {
                got.add("pause " + isBefore);
            }

            @Override
            public void doResume(Activity act, boolean isBefore) {
                got.add("resume " + isBefore);
            }

            @Override
            public boolean doBackPressed(Activity act) {
                got.add("back");
                return takesBack[0];
            }

            @Override
            public void doNewIntent(Activity act, Intent intent) {
                got.add(intent);
            }
        });
        // Each pause and resume reaches plugins twice, first with isBefore true, then false.
        controller.pause().resume();
        // Turning the device: the manifest keeps the running activity, which goes on.
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        // The back key on the engine's view: the engine gets it unless a plugin takes it.
        ViewGroup frame = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        Cocos2dxGLSurfaceView gl = (Cocos2dxGLSurfaceView) frame.getChildAt(1);
        // The first back press is not taken, so the engine gets it; the second is taken, which
        // leaves one KEYCODE_BACK in the renderer.
        gl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        takesBack[0] = true;
        gl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameTestSupport.settle();
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_BACK), gl.getCocos2dxRenderer().getKeysDown());

        // The test expects a CLEAR_TOP intent to reach the plugins and then finish the activity.
        Intent tap = new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        controller.newIntent(tap);
        assertEquals(Arrays.asList("pause true", "pause false", "resume true", "resume false", "back", "back", tap), got);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void runtimeConfigReachesThePluginsAndActionsAreCalledByName() throws Exception {
        GameMainActivity act = GameTestSupport.launch().get();

        // Values go into GameService._config, where the number 5 is read back as "5"; sys_email
        // replaces the address given in message 3.
        GameDispatcher.configFromGame("{\"sys_email\":\"help@candytown.example\",\"level\":5}");
        assertEquals("5", GameService._config.getString("level"));
        fromEngine("3", "Feedback@_@Stuck@_@player@example.com");
        Intent mail = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@candytown.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The engine names a class and a static method taking (Context, String); the activity is
        // passed as the context.
        GameDispatcher.postMsgFromGame(Action.class.getName(), "run", "hello");
        GameTestSupport.settle();
        assertEquals(Arrays.asList(act, "hello"), Action.got);
    }

    /** An action the engine calls by class and method name. */
    public static class Action {
        /**
         * Holds the last call's arguments for the assertion.
         */
        static List<Object> got;

        public static void run(Context context, String msg) {
            got = Arrays.<Object>asList(context, msg);
        }
    }

    @Test
    public void interstitialAdOfTheConfiguredUnitIsShownAndReloaded() throws Exception {
        // Cleared so the events below come only from this launch.
        AdService.clear();
        GameTestSupport.launch();
        // Launch loads an interstitial of the configured unit once.
        assertEquals("[load ca-app-pub-0000000000000000/0000000000 filled]", AdService.events().toString());

        GameActivity.showAd();
        GameTestSupport.settle();
        assertEquals("show ca-app-pub-0000000000000000/0000000000", AdService.events().get(1));
        // The third event follows the show, as the ad is loaded again.
        assertEquals(3, AdService.events().size());
    }

    @Test
    public void engineMessagesAreAnsweredOrOpenTheBrowser() throws Exception {
        GameMainActivity act = GameTestSupport.launch().get();

        // A getIpByHostname reply echoes func and gives code 0 with the address.
        fromEngine("90", "{\"func\":\"getIpByHostname\",\"info\":{\"hostname\":\"localhost\"}}");
        JSONObject reply = new JSONObject(ShadowGameDispatcher.last("90"));
        assertEquals("getIpByHostname", reply.getString("func"));
        assertEquals(0, reply.getJSONObject("info").getInt("code"));
        assertEquals("127.0.0.1", reply.getJSONObject("info").getString("ip"));

        fromEngine("2", "www.example.com");
        Intent browser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com", browser.getDataString());

        // Message 15 opens the package's store page.
        fromEngine("15", "1");
        assertEquals("market://details?id=com.evnorio.candytown", shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void localNotificationIsScheduledPostedAndCancelled() throws Exception {
        GameMainActivity act = GameTestSupport.launch().get();
        AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);

        // time is in seconds: 60 gives about 60000 ms, and the check allows 5 s either way.
        fromEngine("12", "{\"id\":\"applicationLifesAreFull\",\"body\":\"Lives are full\",\"type\":\"1\",\"time\":60}");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(AlarmReceiver_FullLife.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 60000) < 5000);

        shadowOf(am).fireAlarm(alarm);
        GameTestSupport.settle();
        // The notification is posted with id 10000.
        Notification n = shadowOf(nm).getNotification(10000);
        assertEquals("Candy Town", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lives are full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(GameMainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Only the two known ids are scheduled, and 13 cancels what is set.
        fromEngine("12", "{\"id\":\"other\",\"body\":\"x\",\"type\":\"1\",\"time\":60}");
        // Empty: the fired alarm is gone and the unknown id was not scheduled.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        fromEngine("12", "{\"id\":\"APPLICATIONSLEEPTOOLONG\",\"body\":\"Come back\",\"type\":\"2\",\"time\":600}");
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        // 14 (the review query) is handled as 12.
        fromEngine("14", "{\"id\":\"applicationLifesAreFull\",\"body\":\"Rate us\",\"type\":\"3\",\"time\":60}");
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        fromEngine("13", "");
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }
}
