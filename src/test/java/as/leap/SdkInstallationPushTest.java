/*
 * Walks an installation through GCM registration, channel changes, fetch and reload from disk, and
 * then a received push. stored finds the server's own row for the current installation and returns
 * that live JSON object, so the test both reads server state through it and edits it directly.
 * subscribe puts both channel calls behind one flag and waits on the save. Order matters: channels
 * are asserted after each save, and the notification is tapped only after an activity is
 * registered for its uri.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.concurrent.Callable;

import as.leap.callback.GetCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;
import cloudapi.CloudServer;
import unnamed.GcmManager;

/** Push registration saves the installation with its device token; channels subscribe/unsubscribe; a push becomes a notification whose tap opens its uri. */
@RunWith(RobolectricTestRunner.class)
public class SdkInstallationPushTest {

    /**
     * Scans every row by installationId instead of using an objectId, and returns null while no
     * row matches, as happens before registration has saved one.
     */
    private static JSONObject stored(CloudServer server) {
        String id = LASInstallation.getCurrentInstallation().getInstallationId();
        for (JSONObject o : server.table("_Installation").values()) {
            if (id.equals(o.optString("installationId"))) {
                return o;
            }
        }
        return null;
    }

    private static void subscribe(String channel, boolean on) throws Exception {
        final CloudTestSupport.Result<Void> r = new CloudTestSupport.Result<Void>();
        SaveCallback cb = new SaveCallback() {
            @Override
            public void done(LASException e) {
                r.set(null, e);
            }
        };
        if (on) {
            LASPushManager.subscribeInBackground(channel, cb);
        } else {
            LASPushManager.unsubscribeInBackground(channel, cb);
        }
        r.get();
    }

    @Test
    public void registerSubscribeAndShowReceivedPush() throws Exception {
        final CloudServer server = CloudTestSupport.initSdk();
        Context app = RuntimeEnvironment.getApplication();
        // A sender id is set before GcmManager starts, so registration has one to use.
        LASConfig.setSenderId("1234567");
        GcmManager.initialize(app);
        // Registration runs asynchronously; the predicate also requires a deviceToken, so the
        // assertions below never see a row saved before the token was set.
        CloudTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored(server) != null && stored(server).has("deviceToken");
            }
        });
        assertEquals("gcm", stored(server).getString("pushType"));
        assertEquals(LASInstallation.getCurrentInstallation().getDeviceToken(), stored(server).getString("deviceToken"));

        subscribe("news", true);
        subscribe("sale", true);
        // Channels keep subscription order; removing news then leaves only sale.
        assertEquals("[\"news\",\"sale\"]", stored(server).getJSONArray("channels").toString());
        subscribe("news", false);
        assertEquals("[\"sale\"]", stored(server).getJSONArray("channels").toString());

        // a change made on the server comes back by fetch; the lookup by installationId finds the same record
        stored(server).put("badge", 3);
        LASInstallation current = LASInstallation.getCurrentInstallation();
        final CloudTestSupport.Result<LASInstallation> fetched = new CloudTestSupport.Result<LASInstallation>();
        LASInstallationManager.fetchInBackground(current, new GetCallback<LASInstallation>() {
            @Override
            public void done(LASInstallation installation, LASException e) {
                fetched.set(installation, e);
            }
        });
        fetched.get();
        // The 3 exists only in the server row edited above, so this shows the fetch wrote into the
        // same current instance that was passed in.
        assertEquals(3, current.getInt("badge"));
        final CloudTestSupport.Result<LASInstallation> found = new CloudTestSupport.Result<LASInstallation>();
        LASInstallationManager.getInstallationInBackground(current, new GetCallback<LASInstallation>() {
            @Override
            public void done(LASInstallation installation, LASException e) {
                found.set(installation, e);
            }
        });
        assertEquals(current.getObjectId(), found.get().getObjectId());
        // the current installation is kept on disk
        LASInstallation.resetCurrentInstallation();
        // After the reset, getCurrentInstallation has to rebuild from storage; its channels must
        // read sale alone, the state after the unsubscribe.
        LASInstallation reloaded = LASInstallation.getCurrentInstallation();
        assertEquals(current.getObjectId(), reloaded.getObjectId());
        assertEquals(Arrays.asList("sale"), reloaded.getList("channels"));

        // The broadcast mimics a GCM message: the RECEIVE action, limited to this app's package,
        // with title, alert and uri extras that become the notification's title, text and tap
        // target.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.setPackage(app.getPackageName());
        push.putExtra("title", "Sale");
        push.putExtra("alert", "Candy half price");
        push.putExtra("uri", "https://candytown.example/sale");
        app.sendBroadcast(push);
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is posted asynchronously, so the test waits until the shadow manager
        // holds one.
        CloudTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notifications.size() > 0;
            }
        });
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Sale", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Candy half price", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // A tap opens the push's uri in a new task, started from the receiver's context.
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://candytown.example/sale"));
        // This browser entry gives the VIEW intent for the uri an activity to resolve to when the
        // tap fires.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, browser);
        // Sending the content intent stands in for a user tap; idling the main looper lets the
        // receiver act on it before the started activity is read.
        shown.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(page.filterEquals(opened));
        // filterEquals ignores flags, so NEW_TASK is checked separately; Android requires it when
        // an activity is started from a context that is not an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
