/*
 * Checks, without a server, how LASObject turns local edits into the JSON a save sends and how
 * fetched JSON is read back. encodeOperations with the pointer encoder yields one entry per
 * changed field, merging successive operations on that field. Typed values, ACLs and pointers are
 * encoded as __type objects. Relations and queries produce the operation and where shapes the
 * server reads.
 */
package as.leap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

import unnamed.PointerEncoder;

/** Field operation merging and the wire encoding of typed values, ACLs, pointers, relations and where clauses. */
@RunWith(RobolectricTestRunner.class)
public class ObjectEncodingTest {

    /**
     * WHEN_ISO is the encoding of WHEN that the assertions expect, kept to the millisecond.
     */
    private static final Date WHEN = new Date(1420070400123L);
    private static final String WHEN_ISO = "2015-01-01T00:00:00.123Z";

    private static JSONObject pointer(String className, String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    /**
     * Compares string forms because JSONObject does not override equals, so expected JSON is built
     * with keys in the order the encoder writes them.
     */
    private static void assertJson(Object expected, Object actual) throws Exception {
        assertEquals(expected.toString(), actual.toString());
    }

    @Test
    public void operationsOnOneFieldMergeIntoOnePendingOperation() throws Exception {
        // The object has an objectId, so its merged operations are sent as operations, not as
        // plain values.
        LASObject saved = new LASObject("Score");
        saved.setObjectId("s1");
        // An increment by the default 1 followed by one of 2 merges into a single Increment of 3,
        // and the local value traces as 0 + 1 + 2 = 3.
        saved.increment("points");
        saved.increment("points", 2);
        // A put followed by an add collapses to the plain list [a, b].
        saved.put("tags", Arrays.asList("a"));
        saved.add("tags", "b");
        // Two adds merge into one Add carrying [x, y], and two identical addUnique calls keep gold
        // only once.
        saved.add("items", "x");
        saved.add("items", "y");
        saved.addUnique("badges", "gold");
        saved.addUnique("badges", "gold");
        // A put followed by a delete leaves only a Delete operation.
        saved.put("gone", "v");
        saved.delete("gone");
        // After put and delete, increment 4 is sent as the plain value 4 rather than as an
        // Increment operation.
        saved.put("bonus", 1);
        saved.delete("bonus");
        saved.increment("bonus", 4);
        JSONObject ops = saved.encodeOperations(PointerEncoder.getInstance());
        assertJson(new JSONObject().put("__op", "Increment").put("amount", 3), ops.get("points"));
        assertJson(new JSONArray().put("a").put("b"), ops.get("tags"));
        assertJson(new JSONObject().put("__op", "Add").put("objects", new JSONArray().put("x").put("y")), ops.get("items"));
        assertJson(new JSONObject().put("__op", "AddUnique").put("objects", new JSONArray().put("gold")), ops.get("badges"));
        assertJson(new JSONObject().put("__op", "Delete"), ops.get("gone"));
        assertEquals(4, ops.getInt("bonus"));
        assertEquals(3, saved.getInt("points"));
        assertEquals(Arrays.asList("gold"), saved.getList("badges"));
        assertFalse(saved.has("gone"));

        // removeAll drops every occurrence: [a, b, a] minus [a] leaves [b].
        saved.put("tags", Arrays.asList("a", "b", "a"));
        saved.removeAll("tags", Arrays.asList("a"));
        assertEquals(Arrays.asList("b"), saved.getList("tags"));
        // Incrementing a list-valued field throws IllegalArgumentException.
        try {
            saved.increment("tags");
            fail("a list was incremented");
        } catch (IllegalArgumentException expected) {
        }

        // an unsaved object has no server value, so its operations go out as plain values
        LASObject fresh = new LASObject("Score");
        fresh.increment("points", 5);
        fresh.add("items", "x");
        fresh.addUnique("badges", "gold");
        JSONObject body = fresh.encodeOperations(PointerEncoder.getInstance());
        assertEquals(5, body.getInt("points"));
        assertJson(new JSONArray().put("x"), body.get("items"));
        assertJson(new JSONArray().put("gold"), body.get("badges"));
    }

    @Test
    public void typedValuesAclAndPointersRoundTrip() throws Exception {
        // Gives three ACL entries: public read, user u1 write and role admins write. On the wire
        // the role key gets a role: prefix, and each entry lists only the permissions granted.
        LASACL acl = new LASACL();
        acl.setPublicReadAccess(true);
        acl.setWriteAccess("u1", true);
        acl.setRoleWriteAccess("admins", true);
        LASObject item = new LASObject("Item");
        item.setACL(acl);
        // A saved object is encoded as a Pointer holding its class name and objectId.
        item.put("owner", LASObject.createWithoutData("Player", "p1"));
        item.put("when", WHEN);
        item.put("raw", new byte[]{1, 2, 3});
        item.put("at", new LASGeoPoint(30.5, 114.25));
        item.put("pic", new LASFile("a.png", "http://files/a.png"));
        JSONObject body = item.encodeOperations(PointerEncoder.getInstance());
        assertJson(pointer("Player", "p1"), body.get("owner"));
        assertJson(new JSONObject().put("__type", "Date").put("iso", WHEN_ISO), body.get("when"));
        // Bytes go out as base64 under a base64 key; the geo point carries a longitude field and
        // the file a url field.
        assertEquals("AQID", body.getJSONObject("raw").getString("base64"));
        assertEquals(114.25, body.getJSONObject("at").getDouble("longitude"), 0);
        assertEquals("http://files/a.png", body.getJSONObject("pic").getString("url"));
        JSONObject wireAcl = body.getJSONObject("ACL");
        assertEquals(3, wireAcl.length());
        assertJson(new JSONObject().put("read", true), wireAcl.get("*"));
        assertJson(new JSONObject().put("write", true), wireAcl.get("u1"));
        assertJson(new JSONObject().put("write", true), wireAcl.get("role:admins"));

        // the server answers the stored fields on a fetch
        body.put("objectId", "i1").put("createdAt", WHEN_ISO).put("updatedAt", WHEN_ISO);
        // Reading the JSON back into a shell through replaceFromJson rebuilds each typed value,
        // and createdAt is parsed from the same ISO string back to WHEN.
        LASObject back = LASObject.createWithoutData("Item", "i1");
        back.replaceFromJson(body);
        LASObject owner = back.getLASObject("owner");
        assertEquals("Player", owner.getClassName());
        assertEquals("p1", owner.getObjectId());
        assertEquals(WHEN, back.getDate("when"));
        assertEquals(WHEN, back.getCreatedAt());
        assertArrayEquals(new byte[]{1, 2, 3}, back.getBytes("raw"));
        assertEquals(30.5, back.getLASGeoPoint("at").getLatitude(), 0);
        assertEquals("a.png", back.getLASFile("pic").getName());
        LASACL backAcl = back.getACL();
        assertTrue(backAcl.getPublicReadAccess());
        assertFalse(backAcl.getPublicWriteAccess());
        assertTrue(backAcl.getWriteAccess("u1"));
        // u1 was granted write only, so its read access stays false.
        assertFalse(backAcl.getReadAccess("u1"));
        assertTrue(backAcl.getRoleWriteAccess("admins"));
    }

    @Test
    public void relationsAndWhereClausesEncodeAsTheServerReadsThem() throws Exception {
        // Sets up the application context before the relation and query calls.
        TestUtils.testContext(RuntimeEnvironment.getApplication());
        LASObject team = LASObject.createWithoutData("Team", "t1");
        LASRelation<LASObject> members = team.getRelation("members");
        // The sequence is add p1, add p2, then remove p2. p2 ends up only in RemoveRelation and
        // not in AddRelation, and both lists go out as one Batch operation.
        members.add(LASObject.createWithoutData("Player", "p1"));
        members.add(LASObject.createWithoutData("Player", "p2"));
        members.remove(LASObject.createWithoutData("Player", "p2"));
        JSONObject op = team.encodeOperations(PointerEncoder.getInstance()).getJSONObject("members");
        assertJson(new JSONObject().put("__op", "Batch").put("ops", new JSONArray()
                .put(new JSONObject().put("__op", "AddRelation").put("objects", new JSONArray().put(pointer("Player", "p1"))))
                .put(new JSONObject().put("__op", "RemoveRelation").put("objects", new JSONArray().put(pointer("Player", "p2"))))), op);

        // A relation's query targets the related objects' class and constrains it with $relatedTo,
        // which names the key and holds a pointer to the owner.
        LASQuery<LASObject> related = members.getQuery();
        assertEquals("Player", related.getClassName());
        assertJson(new JSONObject().put("key", "members").put("object", pointer("Team", "t1")),
                related.buildParams().getJSONObject("where").get("$relatedTo"));

        LASQuery<LASObject> query = LASQuery.getQuery("Item");
        query.whereEqualTo("owner", LASObject.createWithoutData("Player", "p1"));
        // A date bound is encoded as a Date object inside $gt, and whereContainedIn becomes $in.
        query.whereGreaterThan("when", WHEN);
        query.whereContainedIn("level", Arrays.asList(1, 2));
        // matchesKeyInQuery becomes a $select holding the key plus the inner query's class name
        // and where clause.
        query.whereMatchesKeyInQuery("name", "title", LASQuery.getQuery("Book").whereEqualTo("t", "x"));
        JSONObject where = query.buildParams().getJSONObject("where");
        assertJson(pointer("Player", "p1"), where.get("owner"));
        assertJson(new JSONObject().put("$gt", new JSONObject().put("__type", "Date").put("iso", WHEN_ISO)), where.get("when"));
        assertJson(new JSONObject().put("$in", new JSONArray().put(1).put(2)), where.get("level"));
        JSONObject select = where.getJSONObject("name").getJSONObject("$select");
        assertEquals("title", select.getString("key"));
        assertEquals("Book", select.getJSONObject("query").getString("className"));
        assertJson(new JSONObject().put("t", "x"), select.getJSONObject("query").get("where"));

        // an unsaved object cannot be looked for
        LASQuery<LASObject> unsaved = LASQuery.getQuery("Item");
        unsaved.whereEqualTo("owner", new LASObject("Player"));
        // whereEqualTo accepts the unsaved object; buildParams is the call that rejects it, since
        // the object has no objectId for a pointer.
        try {
            unsaved.buildParams();
            fail("an unsaved object was put in a where clause");
        } catch (IllegalArgumentException expected) {
        }
    }
}
