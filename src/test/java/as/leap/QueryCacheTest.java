/*
 * Exercises how findAllInBackground follows a query's cache policy, switching the SDK between the
 * test server and an address with no server. The find helper runs an ordered query under a given
 * policy and returns its result. names turns a successful result into the list of its name fields.
 * The single test reads the cache fills and hits that each earlier step leaves behind.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import as.leap.callback.FindCallback;
import as.leap.exception.LASException;
import cloudapi.CloudServer;
import cloudapi.CoreRoutes;

/** Query cache: the find path follows the query's cache policy (FindTask). */
@RunWith(RobolectricTestRunner.class)
public class QueryCacheTest {

    private static CloudTestSupport.Result<List<LASObject>> find(LASQuery.CachePolicy policy) throws Exception {
        LASQuery<LASObject> q = LASQuery.getQuery("QcStar");
        // Ordering by name makes the list comparisons deterministic.
        q.orderByAscending("name");
        q.setCachePolicy(policy);
        final CloudTestSupport.Result<List<LASObject>> r = new CloudTestSupport.Result<List<LASObject>>();
        LASQueryManager.findAllInBackground(q, new FindCallback<LASObject>() {
            @Override
            public void done(List<LASObject> objects, LASException e) {
                r.set(objects, e);
            }
        });
        return r.await();
    }

    private static List<String> names(LASQuery.CachePolicy policy) throws Exception {
        List<String> names = new ArrayList<String>();
        for (LASObject o : find(policy).get()) {
            names.add(o.getString("name"));
        }
        return names;
    }

    @Test
    public void networkElseCacheAndCacheElseNetwork() throws Exception {
        CloudServer server = CloudTestSupport.initSdk();
        CoreRoutes core = CoreRoutes.of(server);
        core.create("QcStar", new JSONObject().put("name", "alpha"));
        // the network answer is kept in the cache
        assertEquals(Arrays.asList("alpha"), names(LASQuery.CachePolicy.NETWORK_ELSE_CACHE));
        // beta is added while the cache holds only alpha, so a later alpha-only answer shows the
        // cache was used.
        core.create("QcStar", new JSONObject().put("name", "beta"));

        // no server: the cached answer stands in, unless the cache is ignored
        TestUtils.useRestServer("http://127.0.0.1:1/2.0");
        assertEquals(Arrays.asList("alpha"), names(LASQuery.CachePolicy.NETWORK_ELSE_CACHE));
        // IGNORE_CACHE goes only to the network, so with no server the find returns an error.
        assertNotNull(find(LASQuery.CachePolicy.IGNORE_CACHE).error);

        // server back: a cache hit is answered without the network, NETWORK_ONLY asks it
        TestUtils.useRestServer(server.api());
        // The server now holds alpha and beta, but the cached alpha-only answer is returned.
        assertEquals(Arrays.asList("alpha"), names(LASQuery.CachePolicy.CACHE_ELSE_NETWORK));
        assertEquals(Arrays.asList("alpha", "beta"), names(LASQuery.CachePolicy.NETWORK_ONLY));
        // CACHE_ONLY sees both names, so the NETWORK_ONLY answer also replaced the cached entry.
        assertEquals(Arrays.asList("alpha", "beta"), names(LASQuery.CachePolicy.CACHE_ONLY));
    }
}
