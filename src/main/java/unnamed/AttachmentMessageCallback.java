/*
 * Runs when the file save for a message attachment ends. On failure it logs, clears the message's
 * sending flag and refreshes the list. On success it stores the file URL on the message and adds
 * the message, and MessageSendCallback finishes the flow.
 */
package unnamed;

import as.leap.LASConversationActivity;
import as.leap.LASFile;
import as.leap.LASIssueManager;
import as.leap.LASLog;
import as.leap.LASMessage;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

public class AttachmentMessageCallback extends SaveCallback {

    final LASConversationActivity activity;
    final LASMessage message;
    final LASFile file;

    public AttachmentMessageCallback(LASConversationActivity activity, LASMessage message, LASFile file) {
        this.activity = activity;
        this.message = message;
        this.file = file;
    }

    @Override
    public void done(LASException e) {

        // Once the activity is finishing, nothing runs, so no adapter or message state is touched
        // for a closing screen.
        if (activity.isFinishing()) return;

        if (e != null) {
            LASLog.e(LASConversationActivity.getLogTag(),e);
            message.mIsSending = false;
            LASConversationActivity.getAdapter(activity).updateList();
        } else {

            message.setAttachment(file.getUrl());

            LASIssueManager.addMessageInBackground(message, new MessageSendCallback(this));

        }

    }

}
