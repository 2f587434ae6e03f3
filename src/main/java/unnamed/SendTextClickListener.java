/*
 * Sends the typed text through the fragment's send-message callback and then empties the input.
 * Nothing happens when the content is invalid or the fragment reports a new conversation. The text
 * is read before the field is cleared, so the callback receives the full content.
 */
package unnamed;

import android.view.View;

import as.leap.LASInputToolsFragment;

public class SendTextClickListener implements View.OnClickListener {
    final LASInputToolsFragment fragment;

    public SendTextClickListener(LASInputToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (!(LASInputToolsFragment.isContentValid(fragment)) || LASInputToolsFragment.isNewConversationOf(fragment)) {
            return;
        }
        LASInputToolsFragment.getSendMessageCallback(fragment).onTextMessageSend(LASInputToolsFragment.getContentEdit(fragment).getText().toString());
        LASInputToolsFragment.getContentEdit(fragment).setText("");
    }
}
