/*
 * Opens a FAQ link in LASFaqDialogActivity. The intent carries the link as its data URI and the
 * fragment's issue language code as the "issueLangCode" extra, and the fragment's host activity
 * starts it.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import as.leap.LASFaqDialogActivity;
import as.leap.LASMessagesFragment;

public class FaqLinkClickListener implements View.OnClickListener {
    final LASMessagesFragment.MessageAdapter adapter;
    final String url;

    public FaqLinkClickListener(LASMessagesFragment.MessageAdapter adapter, String url) {
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.putExtra("issueLangCode", LASMessagesFragment.getIssueLangCode(adapter.fragment));
        // setClass makes the intent explicit, so only this activity receives it whatever the data
        // URI is.
        intent.setClass(LASMessagesFragment.getHostActivity(adapter.fragment), LASFaqDialogActivity.class);
        LASMessagesFragment.getHostActivity(adapter.fragment).startActivity(intent);
    }
}
