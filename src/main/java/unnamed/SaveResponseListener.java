/*
 * Volley success listener for a save. Once the request accepts the reply, the task's object is
 * overwritten from it in place, and that same instance goes to the callback.
 */
package unnamed;

import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class SaveResponseListener implements Response.Listener {
    final SaveObjectTask task;

    SaveResponseListener(SaveObjectTask task) {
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
            task.object.replaceFromJson(response);
            // An LASException from either step above completes the callback with null and the
            // error.
            task.complete(task.callback, task.object, null, task.request);
        } catch (LASException e) {
            task.complete(task.callback, null, e, task.request);
        }
    }
}
