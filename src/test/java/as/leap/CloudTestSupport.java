/*
 * Shared test support; other areas' tests may reuse it. server() starts the cloud API replacement (cloudapi.CloudApi)
 * once per Robolectric sandbox, initSdk() points the SDK at it through TestUtils' server settings and initializes the
 * SDK in test mode, and Result collects a callback's answer while await() idles the paused main looper.
 */
package as.leap;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import as.leap.exception.LASException;
import cloudapi.CloudApi;
import cloudapi.CloudServer;

public final class CloudTestSupport {
    public static final String APP_ID = "testAppId";
    public static final String CLIENT_KEY = "testClientKey";

    /**
     * Static, so each Robolectric sandbox's class loader holds its own server.
     */
    private static CloudServer server;

    private CloudTestSupport() {
    }

    /** The server of this sandbox, started on first use. */
    public static synchronized CloudServer server() throws Exception {
        if (server == null) {
            server = CloudApi.start(APP_ID, CLIENT_KEY);
        }
        return server;
    }

    /** Points the SDK's REST, file and analytics URLs at the server and initializes the SDK in test mode. */
    public static CloudServer initSdk() throws Exception {
        CloudServer s = server();
        TestUtils.useRestServer(s.api());
        TestUtils.useFileServer(s.api());
        // Analytics goes to the "/ana/at" path of the same server.
        TestUtils.useAnalyticsServer(s.api() + "/ana/at");
        TestUtils.init(RuntimeEnvironment.getApplication(), APP_ID, CLIENT_KEY, true);
        return s;
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms of wall time. The condition is tried before any idling, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // The sleep gives background threads time to send and reply.
            Thread.sleep(10);
        }
    }

    /** What a callback answered: call set(value, error) from the callback's done. */
    public static final class Result<T> {
        /**
         * Volatile because set may run on another thread while await polls on the test thread.
         */
        public volatile T value;
        public volatile LASException error;
        private volatile boolean done;

        public void set(T value, LASException error) {
            this.value = value;
            this.error = error;
            // done is written last, so once await sees it, value and error are visible too.
            this.done = true;
        }

        /** Waits until set was called; returns this. */
        public Result<T> await() throws Exception {
            idleUntil(new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }

        /** Waits and returns the value, failing on an error. */
        public T get() throws Exception {
            await();
            // The failure message holds the code and message only when error is set.
            assertNull(error == null ? null : error.getCode() + " " + error.getMessage(), error);
            return value;
        }
    }
}
