/*
 * Hosts the FAQ question list and routes its callbacks: a submitted search goes to the list
 * fragment, and a selected question opens LASQuestionDetailActivity with its title, content and
 * templates as extras.
 */
package as.leap;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * As question list activity which can display each question of the frequently asked questions. 
 *
 */
public class LASQuestionListActivity extends LASSingleFragmentActivity implements LASFaqListFragment.QuerySubmitCallback, LASQuestionListFragment.QuestionSelectedCallback {

	@Override
	protected Fragment createFragment() {
		String sectionId, query;
		Intent intent = getIntent();
		if(intent != null) {
			// Either value may be null when its extra is missing or there is no intent.
			sectionId = intent.getStringExtra("sectionId");
			query = intent.getStringExtra("query");
		} else {
			sectionId = null;
			query = null;
		}
		
		return LASQuestionListFragment.newInstance(sectionId, query);
	}
	
	/**
	 * The cast assumes the inherited fragment field holds the LASQuestionListFragment made by
	 * createFragment.
	 */
	@Override
	public void onQuerySubmit(String query) {
		((LASQuestionListFragment)fragment).updateListByQueryString(query);
	}

	@Override
	public void onQuestionSelected(String title, String content, String userTemplate, String currentTemplate) {
		Intent intent = new Intent();
		intent.setClass(this, LASQuestionDetailActivity.class);
		intent.putExtra(LASQuestionDetailFragment.EXTRA_TITLE, title);
		intent.putExtra(LASQuestionDetailFragment.EXTRA_CONTENT, content);
		intent.putExtra(LASQuestionDetailFragment.EXTRA_USER_TEMPLATE, userTemplate);
		intent.putExtra(LASQuestionDetailFragment.EXTRA_CURRENT_TEMPLATE, currentTemplate);
		startActivity(intent);
	}

}
