/*
 * Callback of the FAQ item load for LASFaqDialogActivity. A found item is stored on the activity
 * and its prepared fragment is shown; otherwise an error detail fragment is set in its place.
 */
package unnamed;

import as.leap.LASFaqDialogActivity;
import as.leap.LASFaqItem;
import as.leap.LASLog;
import as.leap.LASQuestionDetailFragment;
import as.leap.callback.GetCallback;
import as.leap.exception.LASException;
import as.leap.utils.ResourcesUtils;

/**
 * Shows the FAQ item a link points to, or a "does not exist" text when it cannot be loaded.
 */
public class FaqItemLoadCallback extends GetCallback<LASFaqItem> {
    final LASFaqDialogActivity activity;

    public FaqItemLoadCallback(LASFaqDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(LASFaqItem item, LASException e) {
        // Results that arrive while the activity is finishing are dropped without touching its
        // fragments.
        if (activity.isFinishing()) {
            return;
        }
        if (item != null) {
            LASFaqDialogActivity.setFaqItem(activity, item);
            activity.showCreatedFragment();
        } else {
            // A missing item with no exception is not logged, but it still shows the error text.
            if (e != null) {
                LASLog.e(LASFaqDialogActivity.class.getName(), e);
            }
            activity.setFragment(LASQuestionDetailFragment.newInstance("",
                    ResourcesUtils.str("las_hc_errMsg_faq_not_exist"), null, null, true));
        }
    }
}
