/*
 * Completes a FaqSectionListTask with the LASFaqSection list parsed from a JSON array reply, or
 * with the LASException raised on the way.
 */
package unnamed;

import as.leap.LASFaqSection;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONArray;

class FaqSectionListListener implements Response.Listener<JSONArray> {


	final FaqSectionListTask task;

	FaqSectionListListener(FaqSectionListTask faqSectionListTask) {
		this.task = faqSectionListTask;
	}

	@Override
	public void onResponse(JSONArray response) {
		deliver(response);
	}

	public void deliver(JSONArray response) {
		try {
			// A null or empty array is turned into a not-found error before parsing, so callers
			// get an error rather than an empty list.
			if (response == null || response.length() == 0) {
				throw LASExceptionHandler.notFound("LASSection");
			}
			List<LASFaqSection> result = task.parseFaqSections(response);
			task.complete(task.callback, result, null, task.session);
		} catch (LASException e) {
			task.complete(task.callback, null, e, task.session);
		}
	}

}
