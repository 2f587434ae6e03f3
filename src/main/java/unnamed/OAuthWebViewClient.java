/*
 * Drives the OAuth page inside the dialog's WebView. Every navigation is intercepted, and one that
 * reaches the redirect URI ends the flow by collecting the configured result keys and handing them
 * to the result handler. Page start shows the progress dialog and hides the WebView, and page
 * finish reverses that and reveals the content and close button. A load error stops the page,
 * closes both dialogs and reports onError.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import as.leap.external.social.common.OAuthDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OAuthWebViewClient extends WebViewClient {
    final OAuthDialog dialog;

    public OAuthWebViewClient(OAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(OAuthDialog.redirectUriOf(dialog))) {
            // Every '#' is removed before parsing, so Uri.parse no longer treats the text after it
            // as a fragment.
            Uri uri = Uri.parse(url.replace("#", ""));

            Map<String, String> items = new HashMap<String, String>();
            if (OAuthDialog.resultKeysOf(dialog) != null && OAuthDialog.resultKeysOf(dialog).size() > 0) {
                for (String key : (List<String>) OAuthDialog.resultKeysOf(dialog)) {
                    // A key absent from the URL maps to null rather than being left out of the
                    // map.
                    items.put(key, uri.getQueryParameter(key));
                }
            }
            OAuthDialog.progressDialogOf(dialog).dismiss();
            dialog.dismiss();
            OAuthDialog.resultHandlerOf(dialog).onFinish(items);
        } else {
            // Any other URL is loaded in this same WebView; returning true below keeps the system
            // from handling it.
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        view.stopLoading();
        OAuthDialog.progressDialogOf(dialog).dismiss();
        dialog.dismiss();
        OAuthDialog.resultHandlerOf(dialog).onError(errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        OAuthDialog.progressDialogOf(dialog).show();
        OAuthDialog.webViewOf(dialog).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (OAuthDialog.progressDialogOf(dialog).isShowing()) {
            OAuthDialog.progressDialogOf(dialog).dismiss();
        }
        OAuthDialog.webViewOf(dialog).setVisibility(View.VISIBLE);
        OAuthDialog.contentLayoutOf(dialog).setVisibility(View.VISIBLE);
        if (OAuthDialog.closeButtonOf(dialog).getVisibility() != View.VISIBLE) {
            OAuthDialog.closeButtonOf(dialog).setVisibility(View.VISIBLE);
        }
    }
}
