/*
 * Passes the OAuth dialog's outcome to an Instagram authentication callback. When the flow
 * finishes, its parameters go to the provider to request an access token. An error becomes an
 * Exception whose message holds the description and the failing URL, and a cancel is forwarded as
 * is.
 */
package unnamed;

import as.leap.external.social.common.AuthenticationProvider;
import as.leap.external.social.common.OAuthDialog;
import as.leap.external.social.instagram.InstagramProvider;

import java.util.Map;

public class InstagramAuthFlowHandler implements OAuthDialog.FlowResultHandler {

    final InstagramProvider provider;
    final AuthenticationProvider.AuthenticationCallback callback;

    public InstagramAuthFlowHandler(InstagramProvider provider, AuthenticationProvider.AuthenticationCallback callback) {
        this.provider = provider;
        this.callback = callback;

    }


    @Override
    public void onFinish(Map<String, String> params) {
        provider.requestAccessToken(params, callback);
    }

    @Override
    public void onError(int errorCode, String description, String failingUrl) {
        // For example, description "timeout" and failing URL u give the message "timeout", a
        // newline, then "fail on url: u".
        String msg = description + "\nfail on url: " + failingUrl;
        Exception error = new Exception(msg);
        callback.onError(error);
    }

    @Override
    public void onCancel() {
        callback.onCancel();
    }

}
