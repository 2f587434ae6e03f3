/*
 * Finishes sending a plain message. When the save ends, with or without an error, the sending flag
 * is cleared and the adapter list is refreshed, and any error is logged. Nothing runs once the
 * activity is finishing.
 */
package unnamed;

import as.leap.LASConversationActivity;
import as.leap.LASLog;
import as.leap.LASMessage;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

public class MessageSaveCallback extends SaveCallback {

    final LASConversationActivity activity;
    final LASMessage message;

    public MessageSaveCallback(LASConversationActivity activity, LASMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void done(LASException e) {
        if (activity.isFinishing()) return;

        message.mIsSending = false;
        LASConversationActivity.getAdapter(activity).updateList();
        if (e != null) {
            LASLog.e(LASConversationActivity.getLogTag(), e);
        }
    }

}
