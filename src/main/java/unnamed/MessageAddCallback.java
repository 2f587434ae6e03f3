/*
 * Ends a plain text resend started by SendFailedClickListener. The message's sending flag is
 * cleared and the list invalidated whatever the outcome, and then either the error or a success
 * line is logged.
 */
package unnamed;

import as.leap.LASLog;
import as.leap.LASMessagesFragment;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

class MessageAddCallback extends SaveCallback {
    final SendFailedClickListener sender;

    MessageAddCallback(SendFailedClickListener sender) {
        this.sender = sender;
    }

    @Override
    public void done(LASException e) {
        sender.message.mIsSending = false;
        LASMessagesFragment.getAdapter(sender.adapter.fragment).notifyDataSetInvalidated();
        if (e != null) {
            LASLog.e(LASMessagesFragment.getLogTag(sender.adapter.fragment), e);
        } else {
            LASLog.i(LASMessagesFragment.getLogTag(sender.adapter.fragment), "send message successfully");
        }
    }
}
