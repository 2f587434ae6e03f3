/*
 * Requests FAQ sections as a JSON array. FaqSectionListListener rejects empty replies and then
 * calls parseFaqSections, whose list goes to the callback.
 */
package unnamed;

import as.leap.LASFaqSection;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FaqSectionListTask extends BaseTask {

	ApiRequest session;
	LASCallback<List<LASFaqSection>> callback;


	FaqSectionListTask(ApiRequest session, final LASCallback<List<LASFaqSection>> callback) {
		this.session = session;
		this.callback = callback;
	}

	@Override
	public void execute() {
		requestArray(this.session, new FaqSectionListListener(this), this.callback);
	}

	protected List<LASFaqSection> parseFaqSections(JSONArray array) throws LASException {
		List<LASFaqSection> faqSections = new ArrayList<LASFaqSection>();

		try {
			// Sections keep the array's order. If any element is not a JSON object, the whole
			// parse fails with a JSON parse LASException and nothing is returned.
			int length = array.length();
			JSONObject jsonObject;
			for (int i = 0; i < length; ++i) {
				jsonObject = array.getJSONObject(i);
				// Each section is created new and filled from its own element.
				LASFaqSection faqSection = LASFaqSection.create(LASFaqSection.class);
				faqSection.replaceFromJson(jsonObject);
				faqSections.add(faqSection);
			}
		} catch (JSONException e) {
			throw LASExceptionHandler.parseJsonError(e);
		}
		return faqSections;
	}
}
