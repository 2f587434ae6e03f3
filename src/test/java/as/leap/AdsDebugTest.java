package as.leap;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import cloudapi.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AdsDebugTest {
    @Test
    public void a() throws Exception {
        AdsTestSupport.initWithAnalytics();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LASAnalytics.onResume(activity);
        LASAnalytics.onPause(activity);
        Thread.sleep(500);
    }

    @Test
    public void debug() throws Exception {
        ShadowLog.stream = System.out;
        CloudServer s = AdsTestSupport.initWithAnalytics();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LASAnalytics.onResume(activity);
        LASAnalytics.onPageStart("f1Page");
        LASAnalytics.logEvent("f1Event");
        LASAnalytics.onPageEnd("f1Page");
        LASAnalytics.onPause(activity);
        for (int i = 0; i < 100; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        System.out.println("TABLES " + s.classes.keySet());
        System.out.println("DIR " + AnalyticsEvent.getCache());
    }
}
