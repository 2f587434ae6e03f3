/*
 * Completes an ObjectSaveTask with a null result after the request handles the reply. If the task
 * holds an LASObject, it is first marked dirty.
 */
package unnamed;

import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class ObjectSaveListener implements Response.Listener<JSONObject> {
	final ObjectSaveTask task;


	ObjectSaveListener(final ObjectSaveTask task) {
		this.task = task;
	}


	@Override
	public void onResponse(JSONObject response) {
		deliver(response);
	}

	public void deliver(JSONObject response) {
		try {
			this.task.session.handleResponse(response);
			// Without an object, the task still completes with success.
			if (this.task.object != null)
				this.task.object.setDirty(true);
			this.task.complete(this.task.callback, null, null, this.task.session);
		} catch (LASException e) {
			this.task.complete(this.task.callback, null, e, this.task.session);
		}
	}
}
