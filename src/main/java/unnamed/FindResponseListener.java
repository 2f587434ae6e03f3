/*
 * Volley success listener for a list query. It lets the request handle the reply, reads "results"
 * from the request's getResponse(), parses them through the task and completes the callback with
 * the list or with the LASException.
 */
package unnamed;

import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class FindResponseListener implements Response.Listener {
    final FindListTask task;

    FindResponseListener(FindListTask task) {
        this.task = task;
    }

    /** Parses http response's content */
    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject response) {
        try {
            task.request.handleResponse(response);
            JSONArray results = task.request.getResponse().optJSONArray("results");
            // An empty array is treated the same as a missing one, so the callback never receives
            // an empty list, only a not-found error.
            if (results == null || results.length() == 0) {
                throw LASExceptionHandler.notFound();
            }
            List objects = task.parseObjects(results);
            task.complete(task.callback, objects, null, task.request);
        } catch (LASException e) {
            task.complete(task.callback, null, e, task.request);
        }
    }
}
