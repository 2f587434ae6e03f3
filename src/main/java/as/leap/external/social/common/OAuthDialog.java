/*
 * Hosts a service's authorize page in a WebView inside a full-window translucent dialog. onCreate
 * builds a progress dialog and a frame that holds the WebView and a close button, all of them
 * invisible, then starts loading authorizeUrl. Page events, closing and cancelling are handled by
 * the helper listener and WebViewClient classes, which reach this dialog's private fields through
 * the static ...Of accessors. resultKeys names the parameters expected on the redirect to
 * redirectUri; FacebookProvider, for example, passes only "code".
 */
package as.leap.external.social.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

import unnamed.OAuthDialogCancelListener;
import unnamed.OAuthDialogCloseListener;
import unnamed.OAuthWebViewClient;

/**
 * Shows a service's authorize page in a WebView and reports the parameters the service sends back
 * to the redirect URI.
 */
public class OAuthDialog extends Dialog {

    /** Told how the flow ended. */
    public interface FlowResultHandler {
        /**
         * Receives the values of the result keys, mapped by key.
         */
        void onFinish(Map<String, String> result);

        void onError(int errorCode, String description, String failingUrl);

        void onCancel();
    }

    private final List<String> resultKeys;
    private final String authorizeUrl;
    private final String redirectUri;
    private final FlowResultHandler resultHandler;
    private ProgressDialog progressDialog;
    private WebView webView;
    private FrameLayout contentLayout;
    private ImageView closeButton;

    public OAuthDialog(Context context, AuthType authType, List<String> resultKeys, String authorizeUrl,
                       String redirectUri, FlowResultHandler resultHandler) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.resultKeys = resultKeys;
        this.authorizeUrl = authorizeUrl;
        this.redirectUri = redirectUri;
        this.resultHandler = resultHandler;
    }

    /**
     * These accessors serve the helper classes; the views and the progress dialog are null until
     * onCreate has run.
     */
    public static ProgressDialog progressDialogOf(OAuthDialog dialog) {
        return dialog.progressDialog;
    }

    public static FlowResultHandler resultHandlerOf(OAuthDialog dialog) {
        return dialog.resultHandler;
    }

    public static String redirectUriOf(OAuthDialog dialog) {
        return dialog.redirectUri;
    }

    public static List resultKeysOf(OAuthDialog dialog) {
        return dialog.resultKeys;
    }

    public static WebView webViewOf(OAuthDialog dialog) {
        return dialog.webView;
    }

    public static View contentLayoutOf(OAuthDialog dialog) {
        return dialog.contentLayout;
    }

    public static View closeButtonOf(OAuthDialog dialog) {
        return dialog.closeButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before any content is added, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        progressDialog = new ProgressDialog(getContext());
        // The progress dialog is set up here but not shown.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Loading...");
        // Cancelling the progress dialog is routed through the listener, which receives both this
        // dialog and the result handler.
        progressDialog.setOnCancelListener(new OAuthDialogCancelListener(this, resultHandler));

        contentLayout = new FrameLayout(getContext());

        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is given the dialog itself, so it can reach the views and handler through the
        // accessors.
        webView.setWebViewClient(new OAuthWebViewClient(this));
        // INVISIBLE still lays the view out; nothing in this class makes it visible again.
        webView.setVisibility(View.INVISIBLE);
        contentLayout.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        closeButton = new ImageView(getContext());
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setOnClickListener(new OAuthDialogCloseListener(this));
        closeButton.setVisibility(View.INVISIBLE);
        // Added after the WebView, so the FrameLayout draws the close button on top of the page,
        // at the top left by default.
        contentLayout.addView(closeButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentLayout.setVisibility(View.INVISIBLE);
        addContentView(contentLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Loading starts last, after the client is set, so the client sees the first page events.
        webView.loadUrl(authorizeUrl);
    }
}
