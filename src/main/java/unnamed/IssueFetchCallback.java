/*
 * Handles the fetch of an issue for the conversation screen, always hiding progress first. On
 * success it shows the existing conversation with the issue's status, id and language code. An
 * error with code 101 clears the current issue and shows a new empty conversation; other errors
 * are only logged.
 */
package unnamed;

import as.leap.LASConversationActivity;
import as.leap.LASHelpCenter;
import as.leap.LASIssue;
import as.leap.LASLog;
import as.leap.callback.GetCallback;
import as.leap.exception.LASException;

public class IssueFetchCallback extends GetCallback {

    final LASConversationActivity activity;
    final String issueId;

    public IssueFetchCallback(LASConversationActivity activity, String issueId) {
        this.activity = activity;
        this.issueId = issueId;
    }

    @Override
    public void done(Object object, LASException e) {
        // The fetched object is cast to LASIssue; a result of any other type throws a
        // ClassCastException here.
        handleIssue((LASIssue)object, e);
    }

    public void handleIssue(LASIssue issue, LASException e) {
        LASConversationActivity.hideProgress(activity);
        if (e != null) {
            LASLog.e(LASConversationActivity.getLogTag(), e);
            if (e.getCode() == 101) {
                LASHelpCenter.setCurrentIssue(null);
                LASConversationActivity.showConversation(activity, true,null,null,null);
            }
        } else {
            LASConversationActivity.showConversation(activity, false, issue.getStatus()
                , issueId, issue.getLangCode());
        }
    }

}
