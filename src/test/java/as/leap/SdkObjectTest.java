/*
 * Exercises LASDataManager's save, fetch and delete paths against the server table. The save and
 * fetch helpers block on a Result, so every step sees the server state left by the one before, and
 * server.table gives direct access to stored rows to check what the client sent. The first test
 * takes one B2Hero record through creation, a concurrent increment, list operations and a field
 * delete, then adds linked new objects, deletes everything and checks the not-found code. The
 * second covers an increment pending across a fetch, and two saved objects pointing at each other.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import as.leap.callback.DeleteCallback;
import as.leap.callback.GetCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;
import cloudapi.CloudServer;

/** Save (new, then update with field operations), fetch, delete, batch save and delete. */
@RunWith(RobolectricTestRunner.class)
public class SdkObjectTest {

    private static void save(LASObject o) throws Exception {
        final CloudTestSupport.Result<Void> r = new CloudTestSupport.Result<Void>();
        LASDataManager.saveInBackground(o, new SaveCallback() {
            @Override
            public void done(LASException e) {
                r.set(null, e);
            }
        });
        r.get();
    }

    /**
     * createWithoutData builds a shell carrying only class and id, so every field checked
     * afterwards came from the server.
     */
    private static LASObject fetch(String className, String id) throws Exception {
        final CloudTestSupport.Result<LASObject> r = new CloudTestSupport.Result<LASObject>();
        LASDataManager.fetchInBackground(LASObject.createWithoutData(className, id), new GetCallback<LASObject>() {
            @Override
            public void done(LASObject object, LASException e) {
                r.set(object, e);
            }
        });
        return r.get();
    }

    @Test
    public void saveUpdateWithOperationsFetchDeleteAndBatch() throws Exception {
        CloudServer server = CloudTestSupport.initSdk();
        Date when = new Date(1400000000000L);
        LASObject hero = new LASObject("B2Hero");
        hero.put("name", "ann");
        hero.put("level", 1);
        hero.put("tags", Arrays.asList("a", "b"));
        hero.put("items", Arrays.asList("x", "y", "x"));
        hero.put("home", new LASGeoPoint(10, 20));
        hero.put("born", when);
        save(hero);
        String id = hero.getObjectId();
        assertNotNull(id);
        // The save fills both the id and the creation time into this same instance.
        assertNotNull(hero.getCreatedAt());

        // another client raises the level meanwhile: an increment adds on the server's value
        LASObject other = LASObject.createWithoutData("B2Hero", id);
        // other sends only an increment, so the server level goes from 1 to 6. hero then adds 2 on
        // top of that for 8, not the 3 hero alone would compute, and its save brings the server's
        // value back.
        other.increment("level", 5);
        save(other);
        hero.increment("level", 2);
        // tags start as a and b: adding b again is ignored and c is appended, giving a, b, c.
        // items lose every x, leaving y. log did not exist, so add creates it holding won.
        hero.addUnique("tags", "b");
        hero.addUnique("tags", "c");
        hero.add("log", "won");
        hero.removeAll("items", Arrays.asList("x"));
        hero.delete("home");
        save(hero);
        assertEquals(8, hero.getInt("level"));

        LASObject fetched = fetch("B2Hero", id);
        assertEquals("ann", fetched.getString("name"));
        assertEquals(8, fetched.getInt("level"));
        assertEquals(Arrays.asList("a", "b", "c"), fetched.getList("tags"));
        assertEquals(Arrays.asList("won"), fetched.getList("log"));
        assertEquals(Arrays.asList("y"), fetched.getList("items"));
        assertFalse(fetched.has("home"));
        assertEquals(when, fetched.getDate("born"));
        JSONObject stored = server.table("B2Hero").get(id);
        // Dates are stored in the typed __type Date form rather than as plain strings or numbers.
        assertEquals("Date", stored.getJSONObject("born").getString("__type"));

        // a new object pointing at another new one saves the other first
        LASObject a = new LASObject("B2Hero");
        a.put("name", "bob");
        LASObject b = new LASObject("B2Hero");
        b.put("sidekick", a);
        // Only b is saved, yet a gets an objectId, and b's stored sidekick is a pointer naming a.
        save(b);
        assertEquals(a.getObjectId(), server.table("B2Hero").get(b.getObjectId()).getJSONObject("sidekick").getString("objectId"));

        LASObject c = new LASObject("B2Hero");
        c.put("name", "cy");
        LASObject d = new LASObject("B2Hero");
        d.put("sidekick", c);
        final CloudTestSupport.Result<Void> saved = new CloudTestSupport.Result<Void>();
        LASDataManager.saveAllInBackground(Arrays.asList(c, d), new SaveCallback() {
            @Override
            public void done(LASException e) {
                saved.set(null, e);
            }
        });
        saved.get();
        // c, listed and held by d, is created once and d's pointer names it
        assertEquals(5, server.table("B2Hero").size());
        assertEquals(c.getObjectId(), server.table("B2Hero").get(d.getObjectId()).getJSONObject("sidekick").getString("objectId"));

        final CloudTestSupport.Result<Void> deleted = new CloudTestSupport.Result<Void>();
        // fetched is a separate instance with hero's id; deleting it removes hero's row.
        LASDataManager.deleteInBackground(fetched, new DeleteCallback() {
            @Override
            public void done(LASException e) {
                deleted.set(null, e);
            }
        });
        deleted.get();
        final CloudTestSupport.Result<Void> deletedAll = new CloudTestSupport.Result<Void>();
        List<LASObject> others = Arrays.asList(a, b, c, d);
        LASDataManager.deleteAllInBackground(others, new DeleteCallback() {
            @Override
            public void done(LASException e) {
                deletedAll.set(null, e);
            }
        });
        deletedAll.get();
        assertTrue(server.table("B2Hero").isEmpty());
        for (LASObject o : others) {
            // After a successful delete, no instance is left dirty.
            assertFalse(o.isDirty());
        }

        // a fetch of a deleted object answers the not-found error
        final CloudTestSupport.Result<LASObject> gone = new CloudTestSupport.Result<LASObject>();
        LASDataManager.fetchInBackground(LASObject.createWithoutData("B2Hero", id), new GetCallback<LASObject>() {
            @Override
            public void done(LASObject object, LASException e) {
                gone.set(object, e);
            }
        });
        // await is used instead of get, so the failure is read as an error code; 101 matches the
        // not-found code in the query and function tests.
        assertEquals(101, gone.await().error.getCode());
    }

    @Test
    public void aFetchKeepsAPendingIncrementOnceAndObjectsPointingAtEachOtherSave() throws Exception {
        CloudServer server = CloudTestSupport.initSdk();
        LASObject hero = new LASObject("B2Pending");
        hero.put("level", 1);
        save(hero);
        // an increment not saved yet is applied once on top of what a fetch brings, and sent once
        hero.increment("level", 5);
        final CloudTestSupport.Result<LASObject> fetched = new CloudTestSupport.Result<LASObject>();
        LASDataManager.fetchInBackground(hero, new GetCallback<LASObject>() {
            @Override
            public void done(LASObject object, LASException e) {
                fetched.set(object, e);
            }
        });
        fetched.get();
        assertEquals(6, hero.getInt("level"));
        save(hero);
        assertEquals(6, server.table("B2Pending").get(hero.getObjectId()).getInt("level"));

        LASObject friend = new LASObject("B2Pending");
        friend.put("friend", hero);
        save(friend);
        // friend, already saved, points at hero; pointing hero back at friend forms a cycle
        // between saved objects, and the save must finish with hero clean and the pointer stored.
        hero.put("friend", friend);
        save(hero);
        assertFalse(hero.isDirty());
        assertEquals(friend.getObjectId(), server.table("B2Pending").get(hero.getObjectId()).getJSONObject("friend").getString("objectId"));
    }
}
