/*
 * Adapts an issue fetch into a message-query result. The issue's messages are converted, those
 * marked as sent from self are dropped, and the rest go to the wrapped find callback. Fetch errors
 * pass straight through, and an empty result is reported as a not-found error instead of an empty
 * list.
 */
package unnamed;

import as.leap.LASIssue;
import as.leap.LASMessage;
import as.leap.callback.FindCallback;
import as.leap.callback.GetCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public final class IssueMessagesCallback extends GetCallback {

    final FindCallback callback;

    public IssueMessagesCallback(FindCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(Object object, LASException e) {
        handleMessages((LASIssue) object, e);
    }

    public void handleMessages(LASIssue issue, LASException ex) {
        if(ex != null) {
            callback.internalDone(null, ex);
        } else {
            // filter out self message.
            List<LASMessage> list = new ArrayList<>();

            // For example, three messages with one from self yield a list of two, while messages
            // that are all from self yield notFound.
            List<LASMessage> messages = LASMessage.convertToMessages(issue);
            for(LASMessage message: messages) {
                if(message.mFromSelf == false) {
                    list.add(message);
                }
            }

            // check messages if has value.
            if(list.size() > 0) {
                callback.internalDone(list, null);
            } else {
                callback.internalDone(null, LASExceptionHandler.notFound());
            }
        }
    }

}
