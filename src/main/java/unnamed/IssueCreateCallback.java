/*
 * Handles the save of a new issue. Unless the activity is finishing, the progress dialog is
 * dismissed once the save ends. A failure is only logged, while success makes the issue current in
 * the help center and replaces this activity with a new conversation activity.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;

import as.leap.LASConversationActivity;
import as.leap.LASHelpCenter;
import as.leap.LASIssue;
import as.leap.LASLog;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

public class IssueCreateCallback extends SaveCallback {

    final LASConversationActivity activity;
    final ProgressDialog dialog;
    final LASIssue issue;

    public IssueCreateCallback(LASConversationActivity activity, ProgressDialog dialog, LASIssue issue) {
        this.activity = activity;
        this.dialog = dialog;
        this.issue = issue;
    }

    @Override
    public void done(LASException e) {

        if (activity.isFinishing()) return;

        dialog.dismiss();

        if (e != null) {
            LASLog.e(LASConversationActivity.getLogTag(),e);
        } else {
            // The issue is made current before the new conversation activity is started.
            LASHelpCenter.setCurrentIssue(issue);
            Intent intent = new Intent();
            intent.setClass(activity,LASConversationActivity.class);
            activity.startActivity(intent);
            // Finishing after startActivity takes this screen off the back stack, so pressing back
            // does not return to it.
            activity.finish();
        }

    }

}
