/*
 * Query task built on FindListTask. execute may answer from the cache and otherwise sends the
 * request; replies go through onResult and failures through the overridden errorListener, and both
 * may fall back to loadCache. Each path calls query.onNetworkResult, with null or the reply,
 * before completing. toObjects turns a reply's "results" array into objects.
 */
package unnamed;

import as.leap.LASObject;
import as.leap.LASQuery;
import as.leap.LASQuery.CachePolicy;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the objects of a query following its cache policy: the cache is read before the network
 * (CACHE_ONLY, CACHE_ELSE_NETWORK, CACHE_THEN_NETWORK) or after a failed call (NETWORK_ELSE_CACHE),
 * and every accepted reply is written to the cache unless the policy is IGNORE_CACHE.
 */
class FindTask<T extends LASObject> extends FindListTask<T> {
    private final LASQuery<T> query;

    FindTask(LASQuery<T> query, ApiRequest request, LASCallback<List<T>> callback) {
        super(query.getClassName(), request, callback);
        this.query = query;
    }

    @Override
    public void execute() {
        CachePolicy policy = query.getCachePolicy();
        // Called before any cache read; each path below then calls onNetworkResult, with null or
        // the reply.
        query.beginNetworkRequest();
        if (policy == CachePolicy.CACHE_ONLY || policy == CachePolicy.CACHE_ELSE_NETWORK
                || policy == CachePolicy.CACHE_THEN_NETWORK) {
            List<T> cached = loadCache();
            // CACHE_ONLY always finishes here, with not found when nothing is cached;
            // CACHE_ELSE_NETWORK finishes here only on a cache hit.
            if (policy == CachePolicy.CACHE_ONLY || (policy == CachePolicy.CACHE_ELSE_NETWORK && cached != null)) {
                query.onNetworkResult(null);
                complete(callback, cached, cached == null ? LASExceptionHandler.notFound() : null, request);
                return;
            }
            // For CACHE_THEN_NETWORK a cache hit is delivered first and the network result
            // follows, so the callback is called twice.
            if (cached != null && callback != null) {
                callback.internalDone(cached, null);
            }
        }
        requestObject(request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onResult(response);
            }
        }, callback);
    }

    @Override
    protected Response.ErrorListener errorListener(final LASCallback cb) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                query.onNetworkResult(null);
                // Only NETWORK_ELSE_CACHE reads the cache after a network failure, and a hit there
                // is delivered as a success.
                List<T> cached = query.getCachePolicy() == CachePolicy.NETWORK_ELSE_CACHE ? loadCache() : null;
                if (cached != null) {
                    complete(callback, cached, null, request);
                } else {
                    // The failure goes to the listener's own callback argument, while a cache hit
                    // uses the task's callback.
                    fail(cb, error);
                }
            }
        };
    }

    private void onResult(JSONObject response) {
        try {
            // An error reply is treated like a network failure: NETWORK_ELSE_CACHE may still
            // answer from the cache; otherwise the exception is delivered.
            request.handleResponse(response);
        } catch (LASException e) {
            query.onNetworkResult(null);
            List<T> cached = query.getCachePolicy() == CachePolicy.NETWORK_ELSE_CACHE ? loadCache() : null;
            complete(callback, cached, cached == null ? e : null, request);
            return;
        }
        // The raw reply is passed to the query before parsing, so it is passed even when it holds
        // no results.
        query.onNetworkResult(response);
        try {
            complete(callback, toObjects(response), null, request);
        } catch (LASException e) {
            complete(callback, null, e, request);
        }
    }

    /**
     * The cached reply's objects, or null when nothing usable is cached.
     */
    private List<T> loadCache() {
        String data = query.loadCachedResult();
        if (data == null) {
            return null;
        }
        // Unparsable cached text and a cached reply with no results both count as a miss.
        try {
            return toObjects(new JSONObject(data));
        } catch (JSONException e) {
            return null;
        } catch (LASException e) {
            return null;
        }
    }

    private List<T> toObjects(JSONObject response) throws LASException {
        JSONArray results = response.optJSONArray("results");
        // A missing or empty "results" array is reported as not found rather than as an empty
        // list, so a successful find never delivers zero objects.
        if (results == null || results.length() == 0) {
            throw LASExceptionHandler.notFound();
        }
        return parseObjects(results);
    }
}
