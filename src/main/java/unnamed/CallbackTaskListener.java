/*
 * Finishes a SingleSaveTask from a Volley JSON reply: the task's request handles the reply, the
 * task's object applies the handled data, then the callback completes with a null result.
 */
package unnamed;

import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class CallbackTaskListener implements Response.Listener<JSONObject> {
    final SingleSaveTask task;

    CallbackTaskListener(SingleSaveTask task) {
        this.task = task;
    }

    public void onResponse(JSONObject response) {
        deliver(response);
    }

    public void deliver(JSONObject response) {
        try {
            // A LASException from either step skips the rest and completes the task with that
            // error instead.
            this.task.request.handleResponse(response);
            this.task.object.applyServerData(this.task.request.getResponse());
            this.task.complete(this.task.callback, null, null, this.task.request);
        } catch (LASException e) {
            this.task.complete(this.task.callback, null, e, this.task.request);
        }
    }
}
