/*
 * Handles the Google OAuth dialog outcome: redirect parameters on finish go to the provider to
 * request an access token, and error or cancel are forwarded to the authentication callback.
 */
package unnamed;

import as.leap.external.social.common.AuthenticationProvider;
import as.leap.external.social.common.OAuthDialog;
import as.leap.external.social.google.GoogleProvider;

import java.util.Map;

public class GoogleAuthorizeCallback implements OAuthDialog.FlowResultHandler{

  final GoogleProvider provider;
  final AuthenticationProvider.AuthenticationCallback callback;

  public GoogleAuthorizeCallback(GoogleProvider provider,
                                 AuthenticationProvider.AuthenticationCallback
                                     callback) {
    this.provider = provider;
    this.callback = callback;
  }

  @Override
  public void onFinish(Map<String, String> items) {
    this.provider.requestAccessToken(items, this.callback);
  }

  @Override
  public void onError(int errorCode, String errorMessage, String failingUrl) {
    // notify
    String msg = errorMessage + "\nfail on url: " + failingUrl;
    // The numeric error code is not included; the exception carries the message followed by the
    // failing URL on a new line.
    Exception ex = new Exception(msg);
    this.callback.onError(ex);
  }

  @Override
  public void onCancel() {
    this.callback.onCancel();
  }
}
