/*
 * Seeds three B4Book rows on the test cloud through CoreRoutes, then runs Elasticsearch-style
 * queries through LASESQueryManager and checks the hit list, the sort order and the count. The
 * find helper turns the callback API into a blocking call through CloudTestSupport.Result, so each
 * assertion runs only after the server has answered.
 */
package as.leap;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import as.leap.callback.CountCallback;
import as.leap.callback.FindCallback;
import as.leap.exception.LASException;
import cloudapi.CoreRoutes;

/** Full-text search with LASESQuery and ESQueryBuilders, sorted by the query's order. */
@RunWith(RobolectricTestRunner.class)
public class SdkSearchTest {

    /**
     * Result.set records both the list and the error from the callback, and get() blocks until
     * that has happened, so callers read the search outcome as if the call were synchronous.
     */
    private static List<LASObject> find(LASESQuery<LASObject> query) throws Exception {
        final CloudTestSupport.Result<List<LASObject>> found = new CloudTestSupport.Result<List<LASObject>>();
        LASESQueryManager.findAllInBackground(query, new FindCallback<LASObject>() {
            @Override
            public void done(List<LASObject> objects, LASException e) {
                found.set(objects, e);
            }
        });
        return found.get();
    }

    @Test
    public void searchFindsSortsAndCountsByText() throws Exception {
        CoreRoutes core = CoreRoutes.of(CloudTestSupport.initSdk());
        core.create("B4Book", new JSONObject().put("title", "The dragon rider").put("shelf", "fantasy"));
        core.create("B4Book", new JSONObject().put("title", "Cooking with dragons").put("shelf", "food"));
        // The third row has dragon only in its shelf, so a query restricted to title must skip it
        // while a query over all fields finds it.
        core.create("B4Book", new JSONObject().put("title", "Gardening").put("shelf", "dragon"));

        LASESQuery<LASObject> query = LASESQuery.getQuery("B4Book");
        query.setQuery(ESQueryBuilders.queryString("dragon").field("title"));
        List<LASObject> hits = find(query);
        assertEquals(1, hits.size());
        assertEquals("The dragon rider", hits.get(0).getString("title"));

        LASESQuery<LASObject> all = LASESQuery.getQuery("B4Book");
        // With no field named, the wildcard matches all three rows through title or shelf, and
        // descending title order gives The dragon rider, Gardening, Cooking with dragons, so index
        // 1 is Gardening.
        all.setQuery(ESQueryBuilders.queryString("dragon*"));
        all.orderByDescending("title");
        assertEquals("Gardening", find(all).get(1).getString("title"));
        final CloudTestSupport.Result<Integer> count = new CloudTestSupport.Result<Integer>();
        // The count reuses the same query object, sort included, and must agree with the three
        // seeded rows.
        LASESQueryManager.countInBackground(all, new CountCallback() {
            @Override
            public void done(int n, LASException e) {
                count.set(n, e);
            }
        });
        assertEquals(Integer.valueOf(3), count.get());
    }
}
