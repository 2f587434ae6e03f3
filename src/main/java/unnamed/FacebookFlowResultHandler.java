/*
 * Receives the outcome of the OAuth dialog for Facebook. On finish, the collected redirect
 * parameters go to the provider to fetch an access token. Errors and cancels go straight to the
 * authentication callback without contacting the provider.
 */
package unnamed;

import as.leap.external.social.common.AuthenticationProvider;
import as.leap.external.social.common.OAuthDialog;
import as.leap.external.social.facebook.FacebookProvider;

import java.util.Map;

public class FacebookFlowResultHandler implements OAuthDialog.FlowResultHandler {

    final FacebookProvider provider;
    final AuthenticationProvider.AuthenticationCallback callback;

    public FacebookFlowResultHandler(FacebookProvider provider, AuthenticationProvider.AuthenticationCallback callback) {
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public void onFinish(Map<String, String> items) {
        this.provider.requestAccessToken(items, this.callback);
    }

    @Override
    public void onError(int errorCode, String errorMessage, String failingUrl) {
        // The error code is dropped; only the message and the failing URL, on a new line, reach
        // the callback.
        String msg = errorMessage + "\nfail on url: " + failingUrl;
        Exception ex = new Exception(msg);
        this.callback.onError(ex);
    }

    @Override
    public void onCancel() {
        this.callback.onCancel();
    }

}
