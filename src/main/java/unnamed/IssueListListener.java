/*
 * Completes an IssueListTask with the issues parsed from a JSON array reply, or with the
 * LASException from checking or parsing it.
 */
package unnamed;

import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONArray;

class IssueListListener implements Response.Listener<JSONArray> {


	final IssueListTask task;


	IssueListListener(final IssueListTask task) {
		this.task = task;
	}


	@Override
	public void onResponse(JSONArray response) {
		deliver(response);
	}

	public void deliver(JSONArray response) {
		try {
			// Null or empty replies become a not-found error, so parseIssues is reached only with
			// at least one element.
			if (response == null || response.length() == 0) {
				throw LASExceptionHandler.notFound();
			}
			List result = task.parseIssues(response);
			task.complete(task.callback, result, null, task.session);
		} catch (LASException e) {
			task.complete(task.callback, null, e, task.session);
		}
	}

}
