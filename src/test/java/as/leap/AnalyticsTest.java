/*
 * Drives LASAnalytics through activity lifecycle calls and event logging, with analytics switched
 * on through AdsTestSupport.initWithAnalytics. Results are checked by polling the records the
 * local server kept, matched on one key each. Each test ends with drain so the hub's sends and
 * their replies finish inside the test's sandbox.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import cloudapi.CloudServer;

/** Sessions, pages and custom events reach the analytics endpoint in batches. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void sessionPagesAndEventsAreSent() throws Exception {
        CloudServer s = AdsTestSupport.initWithAnalytics();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // an empty file in the queue holds back none of the rest
        AnalyticsEvent.getCache().write(ILASCache.Entry.createEntry("Session", "2.0"));

        // Resume opens the session, and the page and the event are logged inside it before pause
        // ends it.
        LASAnalytics.onResume(activity);
        LASAnalytics.onPageStart("f1Page");
        LASAnalytics.logEvent("f1Event", Collections.singletonMap("level", "3"));
        LASAnalytics.onPageEnd("f1Page");
        LASAnalytics.onPause(activity);

        String sessionId = LASAnalytics.getSessionId();
        // Records are matched on the current session id, so rows left by other sessions are not
        // picked up.
        JSONObject session = AdsTestSupport.awaitRecord(s, "Session", "sessionId", sessionId);
        assertEquals("google_play", session.getString("channel"));
        JSONObject event = AdsTestSupport.awaitRecord(s, "customEvent", "eventId", "f1Event");
        assertEquals("3", event.getJSONObject("attrs").getString("level"));
        // The page record is found under "referer" with the page name, and it must carry the same
        // session id.
        JSONObject page = AdsTestSupport.awaitRecord(s, "PageView", "referer", "f1Page");
        assertEquals(sessionId, page.getString("sessionId"));
        AdsTestSupport.drain();
    }

    @Test
    public void aNewSessionStartsOnlyAfterTheTimeout() throws Exception {
        CloudServer s = AdsTestSupport.initWithAnalytics();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LASAnalytics.onResume(activity);
        LASAnalytics.onPause(activity);
        String first = LASAnalytics.getSessionId();

        // With a 60 s continue window, resuming 100 ms after the pause keeps the same session id.
        LASAnalytics.setSessionContinueSecond(60);
        Thread.sleep(100);
        LASAnalytics.onResume(activity);
        assertEquals(first, LASAnalytics.getSessionId());
        LASAnalytics.onPause(activity);

        // With a 0 s window, the 20 ms gap already exceeds it, so the next resume starts a new
        // session.
        LASAnalytics.setSessionContinueSecond(0);
        Thread.sleep(20);
        LASAnalytics.onResume(activity);
        assertNotEquals(first, LASAnalytics.getSessionId());
        LASAnalytics.onPause(activity);
        // Puts the window back to 30 s, then waits for the new session's record before draining.
        LASAnalytics.setSessionContinueSecond(30);
        AdsTestSupport.awaitRecord(s, "Session", "sessionId", LASAnalytics.getSessionId());
        AdsTestSupport.drain();
    }

    @Test
    public void customEventsAreFlushedEveryTenEvents() throws Exception {
        CloudServer s = AdsTestSupport.initWithAnalytics();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LASAnalytics.onResume(activity);
        LASAnalytics.onPause(activity);
        // The session record is sent and drained first, so that only the custom events below count
        // toward the batch.
        AdsTestSupport.awaitRecord(s, "Session", "sessionId", LASAnalytics.getSessionId());
        AdsTestSupport.drain();

        // Logs nine events, batch1 to batch9, one short of a batch.
        for (int i = 1; i < 10; i++) {
            LASAnalytics.logEvent("batch" + i);
        }
        // After 300 ms, none of the nine has reached the server.
        Thread.sleep(300);
        assertNull(AdsTestSupport.record(s, "customEvent", "eventId", "batch1"));
        // The tenth event completes the batch, and both the first and the last event of it then
        // arrive.
        LASAnalytics.logEvent("batch10");
        AdsTestSupport.awaitRecord(s, "customEvent", "eventId", "batch1");
        AdsTestSupport.awaitRecord(s, "customEvent", "eventId", "batch10");
        AdsTestSupport.drain();
    }
}
