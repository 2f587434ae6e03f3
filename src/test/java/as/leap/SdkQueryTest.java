/*
 * Seeds three B3Star rows directly through CoreRoutes: scores 10, 20 and 30, geo points at
 * (10,10), (20,20) and (50,50), and Gamma pointing at alpha. It then runs LASQuery constraints
 * through LASQueryManager. find returns the awaited Result so a caller can read either the list or
 * the error; names maps a successful find to the name fields in result order; first returns
 * getFirst's object.
 */
package as.leap;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import as.leap.callback.CountCallback;
import as.leap.callback.FindCallback;
import as.leap.callback.GetCallback;
import as.leap.exception.LASException;
import cloudapi.CoreRoutes;

/** Find, get first, get by id and count with where constraints, order, limit/skip and include. */
@RunWith(RobolectricTestRunner.class)
public class SdkQueryTest {

    private static CloudTestSupport.Result<List<LASObject>> find(LASQuery<LASObject> q) throws Exception {
        final CloudTestSupport.Result<List<LASObject>> r = new CloudTestSupport.Result<List<LASObject>>();
        LASQueryManager.findAllInBackground(q, new FindCallback<LASObject>() {
            @Override
            public void done(List<LASObject> objects, LASException e) {
                r.set(objects, e);
            }
        });
        return r.await();
    }

    /**
     * get is used here, so names suits only queries expected to match something.
     */
    private static List<String> names(LASQuery<LASObject> q) throws Exception {
        List<String> names = new ArrayList<String>();
        for (LASObject o : find(q).get()) {
            names.add(o.getString("name"));
        }
        return names;
    }

    private static LASObject first(LASQuery<LASObject> q) throws Exception {
        final CloudTestSupport.Result<LASObject> r = new CloudTestSupport.Result<LASObject>();
        LASQueryManager.getFirstInBackground(q, new GetCallback<LASObject>() {
            @Override
            public void done(LASObject object, LASException e) {
                r.set(object, e);
            }
        });
        return r.get();
    }

    /**
     * Builds the server's typed GeoPoint JSON, so seeded rows match what the SDK sends for an
     * LASGeoPoint.
     */
    private static JSONObject geo(double lat, double lng) throws Exception {
        return new JSONObject().put("__type", "GeoPoint").put("latitude", lat).put("longitude", lng);
    }

    @Test
    public void constraintsOrderPagingCountAndInclude() throws Exception {
        CoreRoutes core = CoreRoutes.of(CloudTestSupport.initSdk());
        String alpha = core.create("B3Star", new JSONObject().put("name", "alpha").put("score", 10).put("at", geo(10, 10))).getString("objectId");
        core.create("B3Star", new JSONObject().put("name", "beta").put("score", 20).put("at", geo(20, 20)));
        core.create("B3Star", new JSONObject().put("name", "Gamma").put("score", 30).put("at", geo(50, 50))
                .put("best", new JSONObject().put("__type", "Pointer").put("className", "B3Star").put("objectId", alpha)));

        LASQuery<LASObject> q = LASQuery.getQuery("B3Star");
        // Scores above 15 are beta with 20 and Gamma with 30; descending order puts Gamma first.
        assertEquals(Arrays.asList("Gamma", "beta"), names(q.whereGreaterThan("score", 15).orderByDescending("score")));
        q = LASQuery.getQuery("B3Star");
        // alpha and beta match, since no delta row exists. Ascending by score gives alpha then
        // beta, and skip 1 with limit 1 leaves beta.
        q.whereContainedIn("name", Arrays.asList("alpha", "beta", "delta")).orderByAscending("score").setSkip(1).setLimit(1);
        assertEquals(Arrays.asList("beta"), names(q));
        // The i option makes the match case-insensitive, so Gamma with its capital G is the only
        // match.
        assertEquals(Arrays.asList("Gamma"), names(LASQuery.<LASObject>getQuery("B3Star").whereMatches("name", "/^g/", "i")));
        // The box from (0,0) to (25,25) holds alpha and beta but not Gamma at (50,50); ordering by
        // name fixes the order.
        assertEquals(Arrays.asList("alpha", "beta"), names(LASQuery.<LASObject>getQuery("B3Star")
                .whereWithinGeoBox("at", new LASGeoPoint(0, 0), new LASGeoPoint(25, 25)).orderByAscending("name")));
        // first on a near query returns the closest row; (50,50) is the nearest to (49,49).
        assertEquals("Gamma", first(LASQuery.<LASObject>getQuery("B3Star").whereNear("at", new LASGeoPoint(49, 49))).getString("name"));
        // beta is roughly 1,500 km from (10,10), outside 1000 km, so only alpha matches; at
        // 2,000,000 m, or 2000 km, beta is inside as well.
        assertEquals(Arrays.asList("alpha"), names(LASQuery.<LASObject>getQuery("B3Star")
                .whereWithinKilometers("at", new LASGeoPoint(10, 10), 1000)));
        assertEquals(Arrays.asList("alpha", "beta"), names(LASQuery.<LASObject>getQuery("B3Star")
                .whereWithinMeters("at", new LASGeoPoint(10, 10), 2000000)));

        // Only Gamma has best; include makes the server return the pointed-to alpha with its
        // fields, so getString on it works without another fetch.
        LASQuery<LASObject> withBest = LASQuery.getQuery("B3Star");
        withBest.whereExists("best");
        withBest.include("best");
        assertEquals("alpha", first(withBest).getLASObject("best").getString("name"));

        final CloudTestSupport.Result<LASObject> byId = new CloudTestSupport.Result<LASObject>();
        LASQueryManager.getInBackground("B3Star", alpha, new GetCallback<LASObject>() {
            @Override
            public void done(LASObject object, LASException e) {
                byId.set(object, e);
            }
        });
        assertEquals(10, byId.get().getInt("score"));

        final CloudTestSupport.Result<Integer> count = new CloudTestSupport.Result<Integer>();
        // The scores at most 20 are alpha and beta, so the count is 2.
        LASQueryManager.countInBackground(LASQuery.<LASObject>getQuery("B3Star").whereLessThanOrEqualTo("score", 20), new CountCallback() {
            @Override
            public void done(int n, LASException e) {
                count.set(n, e);
            }
        });
        assertEquals(Integer.valueOf(2), count.get());

        // no match is reported as the not-found error, not as an empty list
        assertEquals(101, find(LASQuery.<LASObject>getQuery("B3Star").whereEqualTo("name", "nobody")).error.getCode());
    }
}
