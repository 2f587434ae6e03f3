/*
 * Hosts a LASFaqListFragment and serves as both of its callbacks: choosing a section opens
 * LASQuestionListActivity with the section id under "sectionId", and submitting a search opens
 * LASQuestionQueryResultActivity with the text under "query".
 */
package as.leap;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Activity for displaying a list of {@link LASFaqSection}.
 */
public class LASFaqListActivity extends LASSingleFragmentActivity implements LASFaqListFragment.FaqSelectedCallback,
        LASFaqListFragment.QuerySubmitCallback {
    @Override
    protected Fragment createFragment() {
        return new LASFaqListFragment();
    }

    @Override
    public void onFaqSelected(String sectionId) {
        Intent i = new Intent();
        i.putExtra("sectionId", sectionId);
        i.setClass(this, LASQuestionListActivity.class);
        startActivity(i);
    }

    @Override
    public void onQuerySubmit(String query) {
        Intent i = new Intent();
        i.setClass(this, LASQuestionQueryResultActivity.class);
        i.putExtra("query", query);
        startActivity(i);
    }
}
