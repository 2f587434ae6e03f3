/*
 * Builds the question detail screen by copying the title, content and two template strings from
 * the launching intent into a new LASQuestionDetailFragment, using that fragment's extra keys so
 * both sides agree.
 */
package as.leap;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * As question detail activity which can display question content. 
 *
 */
public class LASQuestionDetailActivity extends LASSingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        String title, content, userTemplate, currentTemplate;

        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra(LASQuestionDetailFragment.EXTRA_TITLE);
            content = intent.getStringExtra(LASQuestionDetailFragment.EXTRA_CONTENT);
            userTemplate = intent.getStringExtra(LASQuestionDetailFragment.EXTRA_USER_TEMPLATE);
            currentTemplate = intent.getStringExtra(LASQuestionDetailFragment.EXTRA_CURRENT_TEMPLATE);
        } else {
            // Without an intent all four values are null; the fragment later renders null title
            // and content as empty text.
            title = null;
            content = null;
            userTemplate = null;
            currentTemplate = null;
        }

        return LASQuestionDetailFragment.newInstance(title, content, userTemplate, currentTemplate);
    }

}
