/*
 * Forwards a tap on a message's image bubble to the fragment's click-chat-bubble callback. The
 * bubble is disabled during the call and re-enabled right after it; if the callback throws, the
 * bubble stays disabled.
 */
package unnamed;

import android.view.View;

import as.leap.LASMessage;
import as.leap.LASMessagesFragment;

public class ImageBubbleClickListener implements View.OnClickListener {
    final LASMessagesFragment.MessageAdapter adapter;
    final LASMessagesFragment.MessageAdapter.ViewHolder holder;
    final LASMessage message;

    public ImageBubbleClickListener(LASMessagesFragment.MessageAdapter adapter, LASMessagesFragment.MessageAdapter.ViewHolder holder, LASMessage message) {
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        holder.imageBubble.setEnabled(false);
        LASMessagesFragment.getClickChatBubbleCallback(adapter.fragment).onClickImageBubble(message);
        holder.imageBubble.setEnabled(true);
    }
}
