/*
 * WebViewClient for the FAQ answer page that never lets the WebView follow a link itself. Each URL
 * becomes an Intent carrying that data, aimed at LASFaqDialogActivity for the lasfaq prefix, or
 * sent as ACTION_VIEW otherwise.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import as.leap.LASFaqDialogActivity;
import as.leap.LASQuestionDetailFragment;

/**
 * Opens links of an FAQ answer: "lasfaq" links in the FAQ dialog, others in a browser.
 */
public class DetailWebViewClient extends WebViewClient {
    final LASQuestionDetailFragment fragment;

    public DetailWebViewClient(LASQuestionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        if (url.startsWith("lasfaq")) {
            intent.setClass(view.getContext(), LASFaqDialogActivity.class);
        } else {
            intent.setAction(Intent.ACTION_VIEW);
        }
        view.getContext().startActivity(intent);
        // Returning true tells the WebView the load was handled, so the page stays as it is.
        return true;
    }
}
