/*
 * Callback of the FAQ sections query for LASFaqListFragment. It ends the loading state, then
 * either passes the sections to the list adapter or logs the error and shows a not-found empty
 * text.
 */
package unnamed;

import as.leap.LASFaqListFragment;
import as.leap.LASFaqSection;
import as.leap.LASLog;
import as.leap.callback.FindCallback;
import as.leap.exception.LASException;
import as.leap.utils.ResourcesUtils;

import java.util.List;

/**
 * Fills the section list once the FAQ sections are loaded.
 */
public class FaqSectionsCallback extends FindCallback<LASFaqSection> {
    final LASFaqListFragment fragment;

    public FaqSectionsCallback(LASFaqListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void done(List<LASFaqSection> sections, LASException e) {
        // With no activity, or one that is finishing, the result is dropped before any view is
        // touched.
        if (LASFaqListFragment.activityOf(fragment) == null || LASFaqListFragment.activityOf(fragment).isFinishing()) {
            return;
        }
        // The list is shown in both cases, so an error ends the loading state too.
        fragment.setListShown(true);
        if (e != null) {
            LASLog.e(LASFaqListFragment.tagOf(fragment), e);
            fragment.setEmptyText(ResourcesUtils.str("las_hc_msg_notFound"));
        } else {
            LASFaqListFragment.adapterOf(fragment).notifyDataSetChanged(sections);
        }
    }
}
