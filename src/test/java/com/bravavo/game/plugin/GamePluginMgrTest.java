/*
 * Drives GamePluginMgr with stub plugins that log each call into the shared calls list, so one
 * string comparison checks both which plugins were reached and in what order. The first test
 * covers lifecycle calls sent to every plugin, back and activity-result dispatch that stops at the
 * first plugin returning true, and actions sent by type; the second covers postReadyAction
 * choosing a ready plugin from a comma-separated list of names.
 */
package com.bravavo.game.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GamePluginMgrTest {

    /**
     * Shared by every stub of one test; JUnit creates a new test object for each test, so each
     * test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * Stub with a fixed type, name and readiness; consumes is what the back and activity-result
     * handlers return, which decides whether the manager goes on to the next plugin.
     */
    private class Plugin extends AbsGamePlugin {
        final String type;
        final String name;
        final boolean ready;
        final boolean consumes;

        Plugin(String type, String name, boolean ready, boolean consumes) {
            this.type = type;
            this.name = name;
            this.ready = ready;
            this.consumes = consumes;
        }

        public String getPluginType() { return type; }
        public String getPluginName() { return name; }
        public boolean isReady() { return ready; }
        public boolean doCreate(Activity act, Bundle b) { return true; }
        public void doDestroy(Activity act) { }
        public void doStart(Activity act) { }
        public void doStop(Activity act) { }
        public void doResume(Activity act, boolean before) { calls.add(name + ".resume " + before); }
        public void doPause(Activity act, boolean before) { }
        public void doSaveInstanceState(Activity act, Bundle b) { }
        public boolean doActivityResult(Activity act, int req, int res, Intent data) { calls.add(name + ".result"); return consumes; }
        public boolean doBackPressed(Activity act) { calls.add(name + ".back"); return consumes; }
        public void doAction(Activity act, int tag, String msg) { calls.add(name + "." + tag + " " + msg); }
    }

    @Test
    public void lifecycleGoesToEveryPluginInOrderAndTheFirstTakerStops() {
        GamePluginMgr mgr = new GamePluginMgr();
        mgr.addPlugin(new Plugin("ad", "a", true, false));
        mgr.addPlugin(new Plugin("sns", "b", true, true));
        mgr.addPlugin(new Plugin("ad", "c", true, true));

        // Trace: resume reaches a, b and c; back reaches a, which returns false, then b, which
        // returns true, so c is skipped; the activity result stops at b the same way; the ad
        // action skips b, whose type is sns.
        mgr.doResume(null, true);
        assertTrue(mgr.doBackPressed(null));
        mgr.doActivityResult(null, 1, 2, null);
        mgr.postAction(null, "ad", 7, "m");
        assertEquals("[a.resume true, b.resume true, c.resume true, a.back, b.back, a.result, b.result, a.7 m, c.7 m]", calls.toString());

        GamePluginMgr none = new GamePluginMgr();
        none.addPlugin(new Plugin("ad", "a", true, false));
        // With no plugin consuming the back press, the manager reports false.
        assertFalse(none.doBackPressed(null));
    }

    @Test
    public void readyActionGoesToTheFirstListedReadyPlatform() {
        GamePluginMgr mgr = new GamePluginMgr();
        mgr.addPlugin(new Plugin("ad", "ils", false, false));
        mgr.addPlugin(new Plugin("ad", "admob", true, false));
        mgr.addPlugin(new Plugin("ad", "other", true, false));
        mgr.addPlugin(new Plugin("pay", "ILS", true, false));

        // Listed names match plugin names regardless of case: ILS names the ad plugin ils, which
        // is not ready, so AdMob gets the action; the pay plugin named ILS is never reached
        // because its type differs.
        mgr.postReadyAction(null, "ad", 2, "ILS,AdMob,other", "x");
        assertEquals("[admob.2 x]", calls.toString());
        calls.clear();
        // Only the unready ils is listed here, and no call reaches the ready plugins.
        mgr.postReadyAction(null, "ad", -1, "ils", "");
        assertEquals("[]", calls.toString());
        // An empty list sends the action to every ad plugin in the order added, ready or not.
        mgr.postReadyAction(null, "ad", 1, "", "y");
        assertEquals("[ils.1 y, admob.1 y, other.1 y]", calls.toString());
    }
}
