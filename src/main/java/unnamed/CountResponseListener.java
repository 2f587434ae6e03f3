/*
 * Volley success listener for a count request. The request validates the JSON, then the task
 * completes its callback with the "total" value, or with null and the LASException.
 */
package unnamed;

import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class CountResponseListener implements Response.Listener {
    final RequestCallbackTask task;

    CountResponseListener(RequestCallbackTask task) {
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
            // optInt returns 0 when "total" is missing or not a number, so such a reply reports a
            // count of 0.
            int count = response.optInt("total");
            task.complete(task.callback, count, null, task.request);
        } catch (LASException e) {
            task.complete(task.callback, null, e, task.request);
        }
    }
}
