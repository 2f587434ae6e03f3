/*
 * Receives the outcome of the OAuth dialog for a Twitter authorize flow. On finish it asks the
 * provider to exchange the returned params for an access token. On error or cancel it reports
 * straight to the flow's callback.
 */
package unnamed;

import as.leap.external.social.common.OAuthDialog;
import as.leap.external.social.twitter.TwitterProvider;

import java.util.Map;

public class TwitterAuthFlowHandler implements OAuthDialog.FlowResultHandler {
    final TwitterProvider.AuthorizeFlow owner;

    public TwitterAuthFlowHandler ( TwitterProvider.AuthorizeFlow owner ) {
        this.owner = owner;
    }

    @Override
    public void onFinish ( Map<String, String> params ) {
        // The flow's own callback also receives the result of the token exchange.
        owner.provider.requestAccessToken( params, TwitterProvider.AuthorizeFlow.getCallback( owner ) );
    }

    @Override
    public void onError ( int errorCode, String description, String failingUrl ) {
        // The message puts the description and the failing URL on two lines, and errorCode is left
        // out.
        String errMsg = description + "\nfail on url: " + failingUrl;
        Exception exception = new Exception( errMsg );
        TwitterProvider.AuthorizeFlow.getCallback( owner ).onError( exception );
    }

    @Override
    public void onCancel () {
        TwitterProvider.AuthorizeFlow.getCallback( owner ).onCancel();
    }
}
