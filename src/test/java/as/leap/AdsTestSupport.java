/*
 * Test support of the analytics, ads and marketing tests: the SDK on the cloud API replacement with analytics sent
 * through the event hub (test mode leaves both off), records the server kept, and creative files to put to it.
 */
package as.leap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.android.volley.RequestQueue;

import org.json.JSONObject;

import cloudapi.AdRoutes;
import cloudapi.CloudServer;
import unnamed.DiskCache;
import unnamed.EventHub;
import unnamed.RequestManager;

final class AdsTestSupport {

    private AdsTestSupport() {
    }

    /**
     * The SDK in test mode. The event queues and the request queue are made once per sandbox, but Robolectric gives
     * each test a new data dir and drops the main looper's undelivered replies at its end: the queues' dirs are made
     * again, their listeners move to a new hub (whose sender can't be stuck on such a reply), and Volley forgets the
     * requests in flight (it holds back any request to the same URL until those are delivered).
     */
    static CloudServer init() throws Exception {
        CloudServer s = CloudTestSupport.initSdk();
        // Volley's field is reached by name, so a rename makes field() throw NoSuchFieldException.
        Object volley = field(RequestManager.class, "requestQueue").get(RequestManager.getInstance());
        ((Map) field(RequestQueue.class, "mWaitingRequests").get(volley)).clear();
        Field bus = field(EventHub.class, "eventBus");
        Field listeners = field(EventBus.class, "listeners");
        // The new hub takes over the old hub's listeners, so registrations made at init keep
        // working after eventuallyJob is replaced.
        EventHub hub = new EventHub();
        ((Map) listeners.get(bus.get(hub))).putAll((Map) listeners.get(bus.get(LASConfig.getEventuallyJob())));
        LASConfig.eventuallyJob = hub;
        Field directory = field(DiskCache.class, "directory");
        // mkdirs ignores dirs that already exist, so the loop is harmless when the dir is
        // unchanged.
        for (DiskCache queue : new DiskCache[]{AnalyticsEvent.getCache(), GameAnalyticsEvent.getCache(),
                PaymentEvent.getCache(), AdTrackEvent.getCache(), MarketingEvent.getCache()}) {
            ((File) directory.get(queue)).mkdirs();
        }
        return s;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Waits until the hub has sent what was queued, and its replies were delivered. */
    static void drain() throws Exception {
        Object bus = field(EventHub.class, "eventBus").get(LASConfig.getEventuallyJob());
        // An empty task is submitted behind the queued sends. The main looper idles until it is
        // done, so their replies can be delivered meanwhile.
        final Future<?> done = ((ExecutorService) field(EventBus.class, "executor").get(bus)).submit(() -> { });
        CloudTestSupport.idleUntil(() -> done.isDone());
    }

    /** The SDK in test mode with analytics on and its batches flushed through the event hub. */
    static CloudServer initWithAnalytics() throws Exception {
        CloudServer s = init();
        TestUtils.enableAnalytics();
        Object bus = field(EventHub.class, "eventBus").get(LASConfig.getEventuallyJob());
        // With no listener under "eventually" the map gives null, which is taken as an empty set.
        Set<?> listeners = (Set<?>) ((Map) field(EventBus.class, "listeners").get(bus)).get("eventually");
        for (Object listener : listeners == null ? Collections.emptySet() : listeners) {
            // An AnalyticsEvent already on the bus means analytics was published earlier in this
            // sandbox, so it is not published a second time.
            if (listener instanceof AnalyticsEvent) {
                return s;
            }
        }
        LASConfig.getEventuallyJob().publishAnalyticsEvent();
        return s;
    }

    /** The first record of the type the server kept whose key has the value, or null. */
    static JSONObject record(CloudServer s, String type, String key, Object value) {
        for (JSONObject o : AdRoutes.received(s, type)) {
            // Values are compared as text, so 50 matches "50". optString gives "" for a missing
            // key, so a value of "" matches records without the key.
            if (String.valueOf(value).equals(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    /** Waits until the server kept such a record and returns it. */
    static JSONObject awaitRecord(final CloudServer s, final String type, final String key, final Object value) throws Exception {
        CloudTestSupport.idleUntil(() -> record(s, type, key, value) != null);
        return record(s, type, key, value);
    }

    /** A zip with the given index.html at its root. */
    static byte[] zip(String indexHtml) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("index.html"));
        zip.write(indexHtml.getBytes("UTF-8"));
        zip.closeEntry();
        // The stream is closed before toByteArray so the zip's central directory is written.
        zip.close();
        return out.toByteArray();
    }
}
