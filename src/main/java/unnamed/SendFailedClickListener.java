/*
 * Resends a failed message when its view is tapped, and does nothing without a network connection.
 * The message is marked sending and the list invalidated. With attachment bytes, a file named
 * after the message's local cache name is uploaded first and AttachmentSaveCallback continues the
 * chain. Otherwise the message is posted directly with MessageAddCallback. Every path through
 * those callbacks clears the sending flag again.
 */
package unnamed;

import android.view.View;

import as.leap.LASFile;
import as.leap.LASFileManager;
import as.leap.LASIssueManager;
import as.leap.LASMessage;
import as.leap.LASMessagesFragment;
import as.leap.utils.DeviceInfo;

public class SendFailedClickListener implements View.OnClickListener {
    final LASMessagesFragment.MessageAdapter adapter;
    final LASMessage message;
    final byte[] attachment;

    public SendFailedClickListener(LASMessagesFragment.MessageAdapter adapter, LASMessage message, byte[] attachment) {
        this.adapter = adapter;
        this.message = message;
        this.attachment = attachment;
    }

    @Override
    public void onClick(View view) {
        if (!DeviceInfo.isNetworkAvailable(LASMessagesFragment.getHostActivity(adapter.fragment))) {
            return;
        }
        message.mIsSending = true;
        LASMessagesFragment.getAdapter(adapter.fragment).notifyDataSetInvalidated();
        if (attachment != null) {
            String name = message.getLocalCachedFileName();
            final LASFile file = new LASFile(name, attachment);
            LASFileManager.saveInBackground(file, new AttachmentSaveCallback(this, file));
        } else {
            LASIssueManager.addMessageInBackground(message, new MessageAddCallback(this));
        }
    }
}
