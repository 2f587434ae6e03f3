/*
 * Final step for an attachment message after AttachmentMessageCallback: when the message add ends,
 * it clears the parent's sending flag, refreshes the conversation list and logs any error. It does
 * nothing once the activity is finishing.
 */
package unnamed;

import as.leap.LASConversationActivity;
import as.leap.LASLog;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

class MessageSendCallback extends SaveCallback {

    final AttachmentMessageCallback parent;

    MessageSendCallback(AttachmentMessageCallback parent) {
        this.parent = parent;
    }

    @Override
    public void done(LASException e) {

        if (parent.activity.isFinishing()) return;

        parent.message.mIsSending = false;
        LASConversationActivity.getAdapter(parent.activity).updateList();
        if (e != null) {
            LASLog.e(LASConversationActivity.getLogTag(), e);
        }

    }

}
