// The program's start: launches GameMainActivity under Robolectric with the engine stand-in (org.cocos2dx.lib in
// stubs/main and ShadowGameDispatcher) and the cloud API replacement, then plays the engine: it hands the app the
// engine's messages read from -Dmessages=FILE (or standard input) and prints what the app sends back to the engine,
// the activities and browser pages it starts, the alarms and notifications it sets, the dialogs and toasts it shows,
// what the ad and analytics services are given, and the plugins it loaded.
// Run: mvn -o -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false -Dmessages=stubs/messages.txt
// From standard input (surefire's forked JVM has none, so run it in Maven's JVM):
//   mvn -o -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false -DforkCount=0 \
//       -Drobolectric.usePreinstrumentedJars=false -Dmessages=- < FILE
//
// Message lines (blank lines and lines starting with # are skipped):
//   <id> <text>               GameDispatcher.postMsgFromC(id, text)
//   config <json>             GameDispatcher.configFromGame(json)
//   game <cls> <action> <msg> GameDispatcher.postMsgFromGame(cls, action, msg)
//   showAd                    GameActivity.showAd()
//   back                      the back key on the engine's view
//   cancel                    the user backs out of the last screen started for a result (e.g. the Facebook login)
//   pause | resume            the activity goes to the background / comes back
//   wait <seconds>            time passes (alarms that fall due fire)
//   tap                       the user taps the last notification (its intent reaches the running game, or its
//                             broadcast the app's receiver)
//   turn                      the device turns while the game runs
//   push <json>               a push arrives (the GCM broadcast, with the json's fields as extras)
package start;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import as.leap.TestUtils;
import cloudapi.AdRoutes;
import cloudapi.CloudApi;
import cloudapi.CloudServer;

import com.bravavo.game.GameActivity;
import com.bravavo.game.GameDispatcher;
import com.bravavo.game.GameService;
import com.bravavo.game.plugin.IGamePlugin;
import com.bravavo.game.plugin.analytics.GamePlugin_Analytics_Ils;
import com.evnorio.candytown.GameMainActivity;
import com.google.android.gms.ads.AdService;
import com.tendcloud.tenddata.TalkingDataGA;

import game.GameConstConfig;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameDispatcher.class)
public class GameStart {

    private final PrintStream out = System.out;
    /** GameDispatcher logs each engine message to this logger as well; the start prints them itself. */
    private final java.util.logging.Logger gameLog = java.util.logging.Logger.getLogger("game_to_plat");
    private int said;
    private ActivityController<GameMainActivity> controller;
    private GameMainActivity activity;
    private Boolean logoShown;
    private List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
    /** The notifications posted so far, in the order they were. */
    private List<Notification> notifications = new ArrayList<Notification>();
    private int dialogs;
    private int toasts;
    private int keys;
    private int analytics;
    private int ads;
    private long waited;
    private boolean finishing;
    private List<View> overlays = new ArrayList<View>();

    @Test
    public void start() throws Exception {
        GameConstConfig config = new GameConstConfig();
        CloudServer server = CloudApi.start(config.getString(GamePlugin_Analytics_Ils.SDK_ID), config.getString(GamePlugin_Analytics_Ils.SDK_KEY));
        TestUtils.useRestServer(server.api());
        TestUtils.useFileServer(server.api());
        TestUtils.useAnalyticsServer(server.api() + "/ana/at");
        say("cloud API replacement at " + server.api());
        // One interstitial on the ad server, so that the ILS ad plugin loads it (engine messages 40 and 42).
        AdRoutes.putInterstitial(server, null, "com.example.sugarrush", 40,
                Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
        try {
            play();
        } finally {
            server.stop();
            out.flush();
        }
    }

    private void play() throws Exception {
        gameLog.setUseParentHandlers(false);
        ShadowGameDispatcher.setListener(new ShadowGameDispatcher.Listener() {
            @Override
            public void onMessage(String id, String msg) {
                say("  engine <- " + id + " " + msg);
            }
        });

        // An installed app is signed; Robolectric's package is not, so give it a certificate.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        // The device has a browser, for the web pages that a push names.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
        pages.addDataScheme("http");
        pages.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, pages);
        say("launch " + GameMainActivity.class.getName());
        controller = Robolectric.buildActivity(GameMainActivity.class).setup();
        activity = controller.get();
        printPlugins();
        settle();

        String file = System.getProperty("messages");
        InputStream in = file == null || file.isEmpty() || "-".equals(file) ? System.in : new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            say(">> " + line);
            int before = said;
            try {
                handle(line);
            } catch (Exception e) {
                say("  failed: " + e);
            }
            settle();
            if (said == before) {
                say("  (nothing sent back, started or shown)");
            }
        }
        reader.close();
        controller.pause().stop().destroy();
        say("end");
    }

    private void handle(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (words[0].matches("-?\\d+")) {
            GameDispatcher.postMsgFromC(words[0], rest);
        } else if ("config".equals(words[0])) {
            GameDispatcher.configFromGame(rest);
            JSONObject json = new JSONObject(rest);
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                say("  config " + key + " = " + GameService._config.getString(key));
            }
        } else if ("game".equals(words[0])) {
            String[] args = rest.split(" ", 3);
            GameDispatcher.postMsgFromGame(args[0], args[1], args.length > 2 ? args[2] : "");
        } else if ("showAd".equals(words[0])) {
            GameActivity.showAd();
        } else if ("back".equals(words[0])) {
            View gl = find(activity.getWindow().getDecorView(), Cocos2dxGLSurfaceView.class);
            gl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else if ("cancel".equals(words[0])) {
            ShadowActivity.IntentForResult last = null;
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (next.requestCode >= 0) {
                    last = next;
                }
            }
            if (last != null) {
                shadowOf(activity).receiveResult(last.intent, Activity.RESULT_CANCELED, null);
            }
        } else if ("pause".equals(words[0])) {
            controller.pause();
        } else if ("resume".equals(words[0])) {
            controller.resume();
        } else if ("tap".equals(words[0])) {
            PendingIntent tap = notifications.get(notifications.size() - 1).contentIntent;
            if (shadowOf(tap).isBroadcastIntent()) {
                tap.send();
            } else {
                controller.newIntent(shadowOf(tap).getSavedIntent());
            }
        } else if ("turn".equals(words[0])) {
            Configuration turned = new Configuration(activity.getResources().getConfiguration());
            turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
            controller.configurationChange(turned);
        } else if ("push".equals(words[0])) {
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName());
            JSONObject fields = new JSONObject(rest);
            for (java.util.Iterator<String> it = fields.keys(); it.hasNext(); ) {
                String key = it.next();
                push.putExtra(key, fields.getString(key));
            }
            activity.sendBroadcast(push);
        } else if ("wait".equals(words[0])) {
            long ms = Long.parseLong(rest.trim()) * 1000;
            waited += ms;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            // The app sets its alarms by the wall clock, so the ones due by the time played so far fire.
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(shadowOf(am).getScheduledAlarms())) {
                if (a.triggerAtTime <= now()) {
                    shadowOf(am).fireAlarm(a);
                }
            }
        } else {
            say("  unknown line");
        }
    }

    /** Lets posted work, the GL thread and network replies run, then prints what changed. */
    private void settle() throws Exception {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (RuntimeException e) {
            say("  the app threw " + e);
        }
        report();
    }

    private void report() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Cocos2dxGLSurfaceView gl = find(activity.getWindow().getDecorView(), Cocos2dxGLSurfaceView.class);
        ViewGroup frame = (ViewGroup) gl.getParent();
        boolean logo = false;
        for (int i = 0; i < frame.getChildCount(); i++) {
            logo |= frame.getChildAt(i) instanceof ImageView;
        }
        if (logoShown == null || logoShown != logo) {
            logoShown = logo;
            say(logoShown ? "  screen: logo over the engine view" : "  screen: logo removed (the renderer's surface was created)");
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < content.getChildCount(); i++) {
            views.add(content.getChildAt(i));
        }
        for (View v : views) {
            if (!overlays.contains(v) && v != frame) {
                say("  screen: view added over the game: " + v.getClass().getName() + (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0
                        ? " holding " + ((ViewGroup) v).getChildAt(0).getClass().getName() : ""));
            }
        }
        for (View v : overlays) {
            if (!views.contains(v) && v != frame) {
                say("  screen: view removed: " + v.getClass().getName());
            }
        }
        overlays = views;
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            say("  starts " + describe(started));
        }
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> now = shadowOf(alarmManager).getScheduledAlarms();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms) {
            if (!now.contains(a)) {
                say("  alarm " + (a.triggerAtTime <= now() ? "fired: " : "cancelled: ") + describe(shadowOf(a.operation).getSavedIntent()));
            }
        }
        for (ShadowAlarmManager.ScheduledAlarm a : now) {
            if (!alarms.contains(a)) {
                say("  alarm set in " + (a.triggerAtTime - System.currentTimeMillis() + 500) / 1000 + " s: " + describe(shadowOf(a.operation).getSavedIntent()));
            }
        }
        alarms = new ArrayList<ShadowAlarmManager.ScheduledAlarm>(now);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (!notifications.contains(n)) {
                notifications.add(n);
                say("  notification: \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + "\" tap: " + (n.contentIntent == null ? "none" : describe(shadowOf(n.contentIntent).getSavedIntent())));
            }
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = dialogs; i < shown.size(); i++) {
            say("  dialog " + shown.get(i).getClass().getName() + " \"" + shadowOf(shown.get(i)).getTitle() + "\"");
        }
        dialogs = shown.size();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        List<Integer> keysDown = gl.getCocos2dxRenderer().getKeysDown();
        for (int i = keys; i < keysDown.size(); i++) {
            say("  engine <- key " + (keysDown.get(i) == KeyEvent.KEYCODE_BACK ? "back" : "" + keysDown.get(i)));
        }
        keys = keysDown.size();
        List<String> records = TalkingDataGA.records();
        for (int i = analytics; i < records.size(); i++) {
            say("  TalkingData got: " + records.get(i));
        }
        analytics = records.size();
        List<String> adEvents = AdService.events();
        for (int i = ads; i < adEvents.size(); i++) {
            say("  ad service: " + adEvents.get(i));
        }
        ads = adEvents.size();
        if (activity.isFinishing() && !finishing) {
            finishing = true;
            say("  the game activity finishes");
        }
    }

    private void say(String line) {
        said++;
        out.println(line);
    }

    /** The wall clock plus the time played by wait lines. */
    private long now() {
        return System.currentTimeMillis() + waited;
    }

    private void printPlugins() throws Exception {
        Field field = GameService._mgrGamePlugin.getClass().getDeclaredField("m_pluginList");
        field.setAccessible(true);
        for (Object o : (List<?>) field.get(GameService._mgrGamePlugin)) {
            IGamePlugin plugin = (IGamePlugin) o;
            say("  plugin loaded: " + plugin.getClass().getName() + " (type " + plugin.getPluginType() + ", name " + plugin.getPluginName()
                    + (plugin.isDebugMode() ? ", debug" : "") + ")");
        }
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder();
        if (intent.getAction() != null) {
            sb.append(intent.getAction()).append(' ');
        }
        if (intent.getData() != null) {
            sb.append(intent.getData()).append(' ');
        }
        if (intent.getComponent() != null) {
            sb.append(intent.getComponent().getClassName()).append(' ');
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append(key).append('=').append(extras.get(key)).append(' ');
            }
        }
        return sb.toString().trim();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
