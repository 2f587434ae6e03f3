/*
 * Once the request has handled a reply, updates the task's LASPrivateFile from the handled
 * response and completes the FileSaveTask with a null result.
 */
package unnamed;

import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class FileSaveListener implements Response.Listener<JSONObject> {
	final FileSaveTask task;


	FileSaveListener(final FileSaveTask task) {
		this.task = task;
	}


	@Override
	public void onResponse(JSONObject response) {
		deliver(response);
	}

	public void deliver(JSONObject response) {
		try {
			this.task.session.handleResponse(response);
			// A task without a file still completes successfully; only the update is skipped.
			if (this.task.file != null) {
				this.task.file.updateFromServer(this.task.session.getResponse());
			}
			task.complete(this.task.callback, null, null, this.task.session);
		} catch (LASException e) {
			this.task.complete(this.task.callback, null, e, this.task.session);
		}
	}


}
