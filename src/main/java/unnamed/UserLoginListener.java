/*
 * Handles a login reply for a SingleSaveTask. The listener's own request handles the JSON, the
 * user takes the server data, then the task's sendSave continues.
 */
package unnamed;

import as.leap.LASUser;
import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class UserLoginListener implements Response.Listener<JSONObject> {
    final SingleSaveTask task;
    final ApiRequest session;
    final LASUser user;

    UserLoginListener(SingleSaveTask task, ApiRequest session, LASUser user) {
        this.task = task;
        this.session = session;
        this.user = user;
    }

    public void onResponse(JSONObject response) {
        deliver(response);
    }

    public void deliver(JSONObject response) {
        try {
            this.session.handleResponse(response);
            this.user.applyServerData(this.session.getResponse());
            // sendSave runs only after the user has the server data. A failure before that
            // completes the task with the error, and no save is sent.
            this.task.sendSave();
        } catch (LASException e) {
            this.task.complete(this.task.callback, null, e, this.task.request);
        }
    }
}
