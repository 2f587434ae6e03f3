/*
 * Completes an ObjectTask after the request handles the reply, passing JsonDecoder's result to the
 * callback.
 */
package unnamed;

import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class ObjectListener implements Response.Listener<JSONObject> {
    final ObjectTask task;

    ObjectListener(ObjectTask task) {
        this.task = task;
    }

    @SuppressWarnings({"unchecked"})
    public void onResponse(JSONObject response) {
        deliver(response);
    }

    public void deliver(JSONObject response) {
        try {
            // handleResponse runs first, so a LASException there skips decoding and goes straight
            // to the callback as the error.
            this.task.session.handleResponse(response);

            // Falls back to the raw response when it cannot be decoded.
            Object decoded = JsonDecoder.decode((Object) response);
            if (decoded == null)
                this.task.complete(this.task.callback, response, null, this.task.session);
            else
                this.task.complete(this.task.callback, decoded, null, this.task.session);
        } catch (LASException e) {
            this.task.complete(this.task.callback, null, e, this.task.session);
        }
    }
}
