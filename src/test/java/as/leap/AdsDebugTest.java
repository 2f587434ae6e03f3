package as.leap;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import cloudapi.CloudServer;
import cloudapi.AdRoutes;

@RunWith(RobolectricTestRunner.class)
public class AdsDebugTest {
    void flow(String tag) throws Exception {
        CloudServer s = AdsTestSupport.initWithAnalytics();
        System.out.println("MAINLOOPER " + android.os.Looper.getMainLooper() + " " + System.identityHashCode(android.os.Looper.getMainLooper()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LASAnalytics.onResume(activity);
        LASAnalytics.logEvent(tag);
        LASAnalytics.onPause(activity);
        for (int i = 0; i < 150; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20);
            if (AdsTestSupport.record(s, "customEvent", "eventId", tag) != null) { System.out.println("GOT " + tag + " at " + i); break; } }
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String st = java.util.Arrays.toString(e.getValue());
            if (st.contains("RequestManager") || st.contains("HttpServer") || e.getKey().getName().contains("Volley")) System.out.println("THREAD " + e.getKey().getName() + " " + st.substring(0, Math.min(600, st.length())));
        }
    }
    @Test public void a() throws Exception { flow("dbgA"); }
    @Test public void b() throws Exception { flow("dbgB"); }
}
