/*
 * Loads issues as a JSON array. IssueListListener rejects empty replies and calls parseIssues,
 * which builds LASIssue objects and returns them as the task's element type T.
 */
package unnamed;

import as.leap.LASIssue;
import as.leap.LASObject;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IssueListTask<T extends LASObject> extends BaseTask {
	ApiRequest session;
	LASCallback<List<T>> callback;


	IssueListTask(ApiRequest session, final LASCallback<List<T>> callback) {
		this.session = session;
		this.callback = callback;
	}

	@Override
	public void execute() {
		requestArray(this.session, new IssueListListener(this), this.callback);
	}

	protected List<T> parseIssues(JSONArray array) throws LASException {
		List<T> t = new ArrayList<T>();
		try {
			int length = array.length();
			JSONObject jsonObj;
			for (int i = 0; i < length; i++) {
				// An element that is not a JSON object stops the parse with a JSON parse error.
				jsonObj = array.getJSONObject(i);
				LASIssue issue = (LASIssue) LASIssue.create(LASIssue.class);
				issue.replaceFromJson(jsonObj);
				// The cast to T is unchecked, so the list holds LASIssue objects whatever T the
				// caller chose.
				t.add((T) issue);
			}
		} catch (JSONException e) {
			throw LASExceptionHandler.parseJsonError(e);
		}

		return t;
	}
}
