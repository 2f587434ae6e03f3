/*
 * Once the request has handled the reply, merges the new file and the handled response into the
 * task's previous LASPrivateFile. It then completes the PrivateFileTask with a null result.
 */
package unnamed;

import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class PrivateFileListener implements Response.Listener<JSONObject> {
	final PrivateFileTask task;


	PrivateFileListener(final PrivateFileTask task) {
		this.task = task;
	}


	@Override
	public void onResponse(JSONObject response) {
		deliver(response);
	}

	public void deliver(JSONObject response) {
		try {
			this.task.session.handleResponse(response);
			// With no previous file, the merge is skipped but the task still succeeds.
			if (this.task.previousFile != null) {
				this.task.previousFile.mergeFromPeer(this.task.file, this.task.session.getResponse());
			}
			task.complete(this.task.callback, null, null, this.task.session);
		} catch (LASException e) {
			this.task.complete(this.task.callback, null, e, this.task.session);
		}
	}
}
