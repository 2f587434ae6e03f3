/*
 * Handles the result of a new-message lookup for the FAQ list fragment. It updates the message
 * count on the fragment's action provider and, when the help center is set to alert on new
 * messages, shows a dialog.
 */
package unnamed;

import android.app.AlertDialog;

import as.leap.LASFaqListFragment;
import as.leap.LASHelpCenter;
import as.leap.LASMessage;
import as.leap.callback.FindCallback;
import as.leap.exception.LASException;
import as.leap.utils.ResourcesUtils;

import java.util.List;

/**
 * Same flow as ListMessageCallback, applied to the FAQ section list fragment.
 */
public class NewMessagesCallback extends FindCallback<LASMessage> {
    final LASFaqListFragment fragment;

    public NewMessagesCallback(LASFaqListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void done(List<LASMessage> messages, LASException e) {
        // Results that arrive after the activity is gone or finishing are dropped, so no count is
        // set and no dialog is built for a dead window.
        if (LASFaqListFragment.activityOf(fragment) == null || LASFaqListFragment.activityOf(fragment).isFinishing()) {
            return;
        }
        // resumedOf may give null; only an explicit true lets the update go through.
        if (!Boolean.TRUE.equals(LASFaqListFragment.resumedOf(fragment))) {
            return;
        }
        // Not found (101) means no new message; other errors show nothing.
        if (e != null) {
            if (e.getCode() == 101) {
                LASFaqListFragment.actionProviderOf(fragment).setMessageCount(0);
            }
            return;
        }
        // The count is the size of the returned list. The alert appears only when the help-center
        // flag is on.
        LASFaqListFragment.actionProviderOf(fragment).setMessageCount(messages.size());
        if (LASHelpCenter.isAlertNewMessage()) {
            new AlertDialog.Builder(LASFaqListFragment.activityOf(fragment))
                    .setMessage(ResourcesUtils.str("las_hc_msg_notifyHasNewMessage"))
                    .setPositiveButton(ResourcesUtils.str("las_hc_ok"), null).create().show();
        }
    }
}
