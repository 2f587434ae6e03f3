/*
 * The first half checks that LASLog filters by the level set on LASConfig, reading ShadowLog's
 * captured entries for one tag. The second half posts one event to an EventBus that has listeners
 * on two topics, and waits until two callbacks have run.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** LASLog writes at or above the log level; EventBus hands a posted event to its topic's listeners, then on the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class SdkLogEventTest {

    @Test
    public void logLevelFiltersAndEventBusDelivers() throws Exception {
        CloudTestSupport.initSdk();
        // debugEnabled is switched off first, so only the level setting decides which lines reach
        // the log.
        LASLog.debugEnabled = false;
        LASConfig.setLogLevel(LASConfig.LOG_LEVEL_WARNING);
        LASLog.d("B9", "hidden");
        LASLog.w("B9", "shown");
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("B9")) {
            logged.add(item.type + ":" + item.msg);
        }
        // Only the w line is expected: with the level at warning the d line is dropped. Each entry
        // is compared as priority:message.
        assertEquals(Collections.singletonList(Log.WARN + ":shown"), logged);

        // The list is synchronized because the bus may call the two callbacks on different
        // threads.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        EventBus bus = new EventBus();
        bus.register("score", new EventAdapter<String>() {
            @Override
            public void onEvent(String e) {
                events.add("event " + e);
            }

            @Override
            public void onUIEvent(String e) {
                events.add("ui " + e);
            }
        });
        bus.register("other", new EventAdapter<String>() {
            @Override
            public void onEvent(String e) {
                events.add("other " + e);
            }
        });
        bus.post("score", "100");
        // Waiting for two entries covers both the direct and the UI-thread delivery; the final
        // size check then shows the other topic's listener received nothing.
        CloudTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.size() >= 2;
            }
        });
        // onEvent runs before onUIEvent, so the direct entry is first in the list.
        assertEquals("event 100", events.get(0));
        assertTrue(events.contains("ui 100"));
        assertEquals(2, events.size());
    }
}
