/*
 * Test support of the analytics, ads and marketing tests: the SDK on the cloud API replacement with analytics sent
 * through the event hub (test mode leaves both off), records the server kept, and creative files to put to it.
 */
package as.leap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import cloudapi.AdRoutes;
import cloudapi.CloudServer;
import unnamed.DiskCache;
import unnamed.EventHub;

final class AdsTestSupport {

    private static boolean analyticsStarted;

    private AdsTestSupport() {
    }

    /**
     * The SDK in test mode. The event queues are made once per sandbox, but Robolectric gives each test a new data dir
     * and main looper: their dirs are made again, and their listeners move to a new hub, whose sender thread can't be
     * stuck on an earlier test's reply that never got delivered.
     */
    static CloudServer init() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; System.out.println("=====INIT");
        CloudServer s = CloudTestSupport.initSdk();
        Field bus = EventHub.class.getDeclaredField("eventBus");
        Field listeners = EventBus.class.getDeclaredField("listeners");
        bus.setAccessible(true);
        listeners.setAccessible(true);
        EventHub hub = new EventHub();
        ((Map) listeners.get(bus.get(hub))).putAll((Map) listeners.get(bus.get(LASConfig.getEventuallyJob())));
        LASConfig.eventuallyJob = hub;
        Field directory = DiskCache.class.getDeclaredField("directory");
        directory.setAccessible(true);
        for (DiskCache queue : new DiskCache[]{AnalyticsEvent.getCache(), GameAnalyticsEvent.getCache(),
                PaymentEvent.getCache(), AdTrackEvent.getCache(), MarketingEvent.getCache()}) {
            ((File) directory.get(queue)).mkdirs();
        }
        return s;
    }

    /** The SDK in test mode with analytics on and its batches flushed through the event hub. */
    static CloudServer initWithAnalytics() throws Exception {
        CloudServer s = init();
        TestUtils.enableAnalytics();
        if (!analyticsStarted) {
            analyticsStarted = true;
            LASConfig.getEventuallyJob().publishAnalyticsEvent();
        }
        return s;
    }

    /** The first record of the type the server kept whose key has the value, or null. */
    static JSONObject record(CloudServer s, String type, String key, Object value) {
        for (JSONObject o : AdRoutes.received(s, type)) {
            if (String.valueOf(value).equals(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    static List<JSONObject> records(CloudServer s, String type) {
        return AdRoutes.received(s, type);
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
        zip.close();
        return out.toByteArray();
    }
}
