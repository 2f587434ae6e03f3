/*
 * Volley success listener for an ES query. The request validates the reply, the raw reply is
 * stored on the query with applyQueryBody, and the hits array is parsed by
 * ESQueryTask.parseResults and passed to the callback.
 */
package unnamed;

import as.leap.LASESQuery;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QueryResponseListener implements Response.Listener {
    final ESQueryTask task;
    final ApiRequest request;
    final boolean clearCacheOnError;
    final LASESQuery query;
    final LASCallback callback;

    QueryResponseListener(ESQueryTask task, ApiRequest request, boolean clearCacheOnError, LASESQuery query, LASCallback callback) {
        this.task = task;
        this.request = request;
        this.clearCacheOnError = clearCacheOnError;
        this.query = query;
        this.callback = callback;
    }

    /**
     * Checks the response, stores it on the query and passes the parsed hits to the callback
     *
     * @param response http response
     */
    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject jsonObject) {
        try {
            request.handleResponse(jsonObject);
        } catch (LASException e) {
            // On a rejected reply the stored query body is cleared only when clearCacheOnError is
            // set, which is true for runQuery in ESQueryTask.
            if (clearCacheOnError) {
                query.applyQueryBody(null);
            }
            ((ESQueryTask) task).complete(callback, null, e, task.request);
            return;
        }
        // The body is stored before the callback check, so it is saved even when there is no
        // callback.
        query.applyQueryBody(jsonObject);
        if (callback != null) {
            try {
                //get hits from the request's response
                JSONArray hits = request.getResponse().optJSONArray("hits");
                // Missing or empty hits are reported as not found, so the callback never gets an
                // empty list.
                if (hits == null || hits.length() == 0) {
                    throw LASExceptionHandler.notFound();
                }
                List objects = task.parseResults(query, hits);
                // Success goes straight to callback.internalDone, while errors go through
                // task.complete.
                callback.internalDone(objects, null);
            } catch (JSONException e) {
                // This is thrown from a catch block, so it leaves the method instead of reaching
                // the LASException catch below.
                throw LASExceptionHandler.parseJsonError(e);
            } catch (LASException e) {
                ((ESQueryTask) task).complete(task.callback, null, e, task.request);
            }
        }
    }
}
