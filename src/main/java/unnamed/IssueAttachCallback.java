/*
 * Runs when the file save for a new issue's attachment ends. Failure dismisses the progress dialog
 * and logs the error. Success adds the file URL to the issue and saves the issue, and
 * IssueSaveCallback handles that result and dismisses the dialog.
 */
package unnamed;

import android.app.ProgressDialog;

import as.leap.LASConversationActivity;
import as.leap.LASFile;
import as.leap.LASIssue;
import as.leap.LASIssueManager;
import as.leap.LASLog;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

public class IssueAttachCallback extends SaveCallback {

    final LASConversationActivity activity;
    final ProgressDialog dialog;
    final LASIssue issue;
    final LASFile file;

    public IssueAttachCallback(LASConversationActivity activity, ProgressDialog dialog, LASIssue issue, LASFile file) {
        this.activity = activity;
        this.dialog = dialog;
        this.issue = issue;
        this.file = file;
    }

    @Override
    public void done(LASException e) {
        // Once the activity is finishing, nothing runs here, not even dismissing the dialog.
        if (activity.isFinishing()) return;

        if (e != null) {
            dialog.dismiss();
            LASLog.e(LASConversationActivity.getLogTag(),e);
        } else {
            issue.addAttach(file.getUrl());
            LASIssueManager.saveInBackground(issue,new IssueSaveCallback(this));
        }
    }

}
