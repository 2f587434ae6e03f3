/*
 * Marks the UserVerifyTask's user as verified once the request handles the reply without error,
 * then completes the task with a null result.
 */
package unnamed;

import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class UserVerifyListener implements Response.Listener<JSONObject> {

	UserVerifyTask task;

	UserVerifyListener(UserVerifyTask userVerifyTask) {
		this.task = userVerifyTask;
	}

	@Override
	public void onResponse(JSONObject response) {
		deliver(response);
	}

	public void deliver(JSONObject response) {
		try {
			this.task.session.handleResponse(response);
			// A LASException from handleResponse skips this line, leaving the user's verified
			// state unchanged.
			this.task.user.setVerified(true);
			this.task.complete(this.task.callback, null, null, this.task.session);
		} catch (LASException e) {
			this.task.complete(this.task.callback, null, e, this.task.session);
		}
	}
}
