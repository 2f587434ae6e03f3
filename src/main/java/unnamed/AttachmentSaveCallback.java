/*
 * Handles the first stage of resending a message with an attachment, the file upload. On failure
 * it logs the error, clears the message's sending flag and invalidates the list. On success it
 * stores the file's URL on the message and posts the message, and AttachmentUploadCallback handles
 * that post's completion.
 */
package unnamed;

import as.leap.LASFile;
import as.leap.LASIssueManager;
import as.leap.LASLog;
import as.leap.LASMessagesFragment;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

class AttachmentSaveCallback extends SaveCallback {
    final SendFailedClickListener sender;
    final LASFile file;

    AttachmentSaveCallback(SendFailedClickListener sender, LASFile file) {
        this.sender = sender;
        this.file = file;
    }

    @Override
    public void done(LASException e) {
        if (e != null) {
            LASLog.e(LASMessagesFragment.getLogTag(sender.adapter.fragment), e);
            sender.message.mIsSending = false;
            LASMessagesFragment.getAdapter(sender.adapter.fragment).notifyDataSetInvalidated();
        } else {
            sender.message.setAttachment(file.getUrl());
            LASIssueManager.addMessageInBackground(sender.message, new AttachmentUploadCallback(this));
        }
    }
}
