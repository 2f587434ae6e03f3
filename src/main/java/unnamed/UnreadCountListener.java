/*
 * Completes an UnreadCountTask with the count field of the handled reply, or with the LASException
 * from handling it.
 */
package unnamed;

import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class UnreadCountListener implements Response.Listener<JSONObject> {
	final UnreadCountTask task;


	UnreadCountListener(final UnreadCountTask task) {
		this.task = task;
	}


	@Override
	public void onResponse(JSONObject response) {
		deliver(response);
	}

	public void deliver(JSONObject response) {
		try {
			this.task.session.handleResponse(response);
			// optInt returns 0 when count is missing or not numeric, so such a reply reports zero
			// unread.
			int count = response.optInt("count");
			this.task.complete(this.task.callback, count, null, this.task.session);
		} catch (LASException e) {
			this.task.complete(this.task.callback, null, e, this.task.session);
		}
	}


}
