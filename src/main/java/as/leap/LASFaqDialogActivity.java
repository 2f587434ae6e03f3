/*
 * Opens a FAQ entry named by a lasfaq link. It shows an empty list fragment while the entry loads
 * through LASFaqManager. createFragment builds a question-detail fragment from the loaded item, or
 * with a not-found message when no item is set.
 */
package as.leap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import as.leap.utils.ResourcesUtils;

import unnamed.FaqItemLoadCallback;

public class LASFaqDialogActivity extends LASSingleFragmentActivity {

	private String[] uris;
	private LASFaqItem faqItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initActivity(savedInstanceState);
		setFragment(new LASEmptyFragment());
		Intent intent = getIntent();
		if (intent != null) {
			String scheme = intent.getScheme();
			if (scheme != null && scheme.startsWith("lasfaq")) {
				String uriString = intent.getDataString();
				uris =  uriString.split("/");
				// 形如 lasfaq://{itemId}，分割后第三段为FAQ条目id
				LASFaqManager.getItem(uris[2], new FaqItemLoadCallback(this));
			}
		}
	}

	@Override
	protected Fragment createFragment() {
		String title = null;
		String content = null;
		// Without an item, the title and both template values stay null and the content is the
		// not-found message.
		if (faqItem != null) {
			title = faqItem.getTitle();
			content = faqItem.getContent();
		} else {
			content = ResourcesUtils.str("las_hc_errMsg_faq_not_exist");
		}
		return LASQuestionDetailFragment.newInstance(title, content,
				faqItem != null ? faqItem.getUserTemplate() : null,
				faqItem != null ? faqItem.getCurrentTemplate() : null, true);
	}

	/**
	 * Static setter that stores the item on the given activity and returns it unchanged.
	 */
	public static LASFaqItem setFaqItem(LASFaqDialogActivity activity, LASFaqItem faqItem) {
		activity.faqItem = faqItem;
		return faqItem;
	}

}
