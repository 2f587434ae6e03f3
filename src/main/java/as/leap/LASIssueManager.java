package as.leap;

import android.text.TextUtils;

import as.leap.callback.FindCallback;
import as.leap.callback.GetCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASExceptionHandler;

import java.util.Date;

import unnamed.FirstResultCallback;
import unnamed.IssueMessagesCallback;
import unnamed.IssueRequest;

/**
 * Finds, creates and updates support issues and adds messages to them.
 */
public final class LASIssueManager {

    private LASIssueManager() {
    }

    /**
     * Gets the issue with all its messages. An empty id gives error 101 (not found).
     */
    public static void getInBackground(String issueId, GetCallback<LASIssue> callback) {
        findIssue(issueId, null, new FirstResultCallback(callback));
    }

    /**
     * Finds the support agents' messages newer than the last saved message time.
     */
    public static void findNewMessages(String issueId, FindCallback<LASMessage> callback) {
        // Uses the time LASHelpCenter keeps, so only messages after it are asked for.
        findNewMessages(issueId, LASHelpCenter.getLastMessageTime(), callback);
    }

    /**
     * Finds the support agents' messages newer than since (all of them when since is null). No
     * such message gives error 101 (not found).
     */
    public static void findNewMessages(String issueId, Date since, FindCallback<LASMessage> callback) {
        findIssue(issueId, since, new FirstResultCallback(new IssueMessagesCallback(callback)));
    }

    private static void findIssue(String issueId, Date since, FindCallback<LASIssue> callback) {
        // TextUtils.isEmpty covers both null and "". The callback is answered on the caller's
        // thread and no request is made.
        if (TextUtils.isEmpty(issueId)) {
            callback.internalDone(null, LASExceptionHandler.notFound());
            return;
        }
        // A null since is passed on as is.
        new IssueRequest(issueId, since).execute(callback);
    }

    /**
     * Creates the issue when it has no objectId yet (and sets it), else saves its status.
     */
    public static void saveInBackground(LASIssue issue, SaveCallback callback) {
        // The same request class is built from an issue, a message, or an id and a time. The
        // constructor picks the call.
        new IssueRequest(issue).execute(callback);
    }

    /**
     * Adds the message's text or attachment to its issue and sets the message's creation time.
     */
    public static void addMessageInBackground(LASMessage message, SaveCallback callback) {
        new IssueRequest(message).execute(callback);
    }
}
