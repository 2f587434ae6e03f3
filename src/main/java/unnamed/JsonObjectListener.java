/*
 * Once the request has handled the reply, passes the raw JSON object reply straight to the
 * JsonObjectTask callback. If handling raises a LASException, passes that error instead.
 */
package unnamed;

import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class JsonObjectListener implements Response.Listener<JSONObject> {
    final JsonObjectTask task;

    JsonObjectListener(JsonObjectTask task) {
        this.task = task;
    }

    public void onResponse(JSONObject response) {
        deliver(response);
    }

    public void deliver(JSONObject response) {
        try {
            this.task.session.handleResponse(response);
            // The callback receives the original response, not session.getResponse().
            this.task.complete(this.task.callback, response, null, this.task.session);
        } catch (LASException e) {
            this.task.complete(this.task.callback, null, e, this.task.session);
        }
    }
}
