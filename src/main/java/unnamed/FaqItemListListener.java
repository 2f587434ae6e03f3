/*
 * Completes a FaqItemListTask with the LASFaqItem list parsed from a JSON array reply, or with the
 * LASException raised while checking or parsing it.
 */
package unnamed;

import as.leap.LASFaqItem;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONArray;

class FaqItemListListener implements Response.Listener<JSONArray> {


	final FaqItemListTask task;


	FaqItemListListener(final FaqItemListTask task) {
		this.task = task;
	}


	@Override
	public void onResponse(JSONArray response) {
		deliver(response);
	}

	public void deliver(JSONArray response) {
		try {
			// An absent or empty array becomes a not-found error naming LASFaqItem, so
			// parseFaqItems only sees non-empty input.
			if (response == null || response.length() == 0) {
				throw LASExceptionHandler.notFound("LASFaqItem");
			}
			List<LASFaqItem> result = task.parseFaqItems(response);
			task.complete(task.callback, result, null, task.session);
		} catch (LASException e) {
			task.complete(task.callback, null, e, task.session);
		}
	}

}
