/*
 * Second step after IssueAttachCallback: when the save of the issue with its attachment ends, it
 * dismisses the parent's progress dialog. A failure is logged; success makes the issue current and
 * replaces the activity with a new conversation activity. All state comes from the parent
 * callback.
 */
package unnamed;

import android.content.Intent;

import as.leap.LASConversationActivity;
import as.leap.LASHelpCenter;
import as.leap.LASLog;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

class IssueSaveCallback extends SaveCallback {

    final IssueAttachCallback parent;

    IssueSaveCallback(IssueAttachCallback parent) {
        this.parent = parent;
    }

    @Override
    public void done(LASException e) {
        if (parent.activity.isFinishing()) return;

        parent.dialog.dismiss();
        if (e != null) {
            LASLog.e(LASConversationActivity.getLogTag(),e);
        } else {
            LASHelpCenter.setCurrentIssue(parent.issue);
            Intent intent = new Intent();
            intent.setClass(parent.activity,LASConversationActivity.class);
            parent.activity.startActivity(intent);
            parent.activity.finish();
        }
    }

}
