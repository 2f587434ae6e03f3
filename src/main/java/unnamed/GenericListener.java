/*
 * Completes a GenericTask with no result only when the handled reply has success set to true. Any
 * other reply becomes an error for the callback.
 */
package unnamed;

import as.leap.exception.LASException;
import as.leap.exception.LASUndefinedException;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class GenericListener implements Response.Listener<JSONObject> {
    final GenericTask task;

    GenericListener(GenericTask task) {
        this.task = task;
    }

    public void onResponse(JSONObject response) {
        deliver(response);
    }

    public void deliver(JSONObject response) {
        try {
            this.task.session.handleResponse(response);
            // A missing success key, or success false, throws LASUndefinedException, which the
            // catch below delivers as the task's error.
            if (response.has("success") && response.getBoolean("success"))
                this.task.complete(this.task.callback, null, null, this.task.session);
            else {
                throw new LASUndefinedException();
            }
        } catch (LASException e) {
            this.task.complete(this.task.callback, null, e, this.task.session);
        } catch (JSONException e) {
            this.task.complete(this.task.callback, null, new LASException(e), this.task.session);
        }
    }
}
