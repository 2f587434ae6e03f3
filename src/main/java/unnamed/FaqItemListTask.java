/*
 * Loads FAQ items as a JSON array through BaseTask.requestArray. FaqItemListListener checks the
 * reply and calls parseFaqItems to build the list.
 */
package unnamed;

import as.leap.LASFaqItem;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FaqItemListTask<T extends LASFaqItem> extends BaseTask {
	ApiRequest session;
	LASCallback<List<LASFaqItem>> callback;


	FaqItemListTask(ApiRequest session, final LASCallback<List<LASFaqItem>> callback) {
		this.session = session;
		this.callback = callback;
	}

	@Override
	public void execute() {
		requestArray(this.session, new FaqItemListListener(this), this.callback);
	}

	protected List<LASFaqItem> parseFaqItems(JSONArray array) throws LASException {
		List<LASFaqItem> faqItems = new ArrayList<LASFaqItem>();
		try {
			// Each element must be a JSON object. The first that is not, including a null entry,
			// aborts the loop with a parse error, and no partial list is returned.
			int length = array.length();
			JSONObject jsonObj;
			for (int i = 0; i < length; i++) {
				jsonObj = array.getJSONObject(i);
				// Each item is a new object filled by replaceFromJson, so the list keeps the
				// array's order.
				LASFaqItem faqItem = LASFaqItem.create(LASFaqItem.class);
				faqItem.replaceFromJson(jsonObj);
				faqItems.add(faqItem);
			}
		} catch (JSONException e) {
			throw LASExceptionHandler.parseJsonError(e);
		}

		return faqItems;
	}
}
