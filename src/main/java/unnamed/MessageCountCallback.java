/*
 * Turns a message query result into a count for a CountCallback: the list size with no error on
 * success, or -1 with the error on failure. For example, three messages give 3 and null.
 */
package unnamed;

import as.leap.LASMessage;
import as.leap.callback.CountCallback;
import as.leap.callback.FindCallback;
import as.leap.exception.LASException;

import java.util.List;

public final class MessageCountCallback extends FindCallback<LASMessage> {
    final CountCallback callback;

    public MessageCountCallback(CountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(List<LASMessage> messages, LASException e) {
        if (e == null) {
            callback.internalDone(messages.size(), null);
        } else {
            callback.internalDone(-1, e);
        }
    }
}
