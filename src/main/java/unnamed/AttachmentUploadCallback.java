/*
 * Ends an attachment resend once the message post finishes: the sending flag is cleared and the
 * list refreshed in every case, and any error is logged. The message and fragment are reached
 * through the AttachmentSaveCallback that created this callback.
 */
package unnamed;

import as.leap.LASLog;
import as.leap.LASMessagesFragment;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

class AttachmentUploadCallback extends SaveCallback {
    final AttachmentSaveCallback attachmentCallback;

    AttachmentUploadCallback(AttachmentSaveCallback attachmentCallback) {
        this.attachmentCallback = attachmentCallback;
    }

    @Override
    public void done(LASException e) {
        attachmentCallback.sender.message.mIsSending = false;
        LASMessagesFragment.getAdapter(attachmentCallback.sender.adapter.fragment).notifyDataSetInvalidated();
        if (e != null) {
            LASLog.e(LASMessagesFragment.getLogTag(attachmentCallback.sender.adapter.fragment), e);
        }
    }
}
