/*
 * Callback for the Twitter user info request. It resets the provider's state, then on success
 * copies screen_name and id from the reply onto the provider's platform and reports success to the
 * loader's callback. On failure it forwards the error instead.
 */
package unnamed;

import as.leap.external.social.common.Platform;
import as.leap.external.social.twitter.TwitterProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterUserCallback implements Platform.SignRequestCallback {
    final TwitterProvider.UserInfoLoader parent;

    public TwitterUserCallback ( TwitterProvider.UserInfoLoader parent ) {
        this.parent = parent;
    }

    @Override
    public void done ( JSONObject result, Exception error ) {
        // The reset runs first, on success and on error alike.
        TwitterProvider.resetState( parent.provider );

        if ( error == null ) {
            try {
                // Each field is read in its own try, so a missing screen_name still lets id be
                // stored.
                String screenName = result.getString( "screen_name" );
                TwitterProvider.getPlatform( parent.provider ).setScreenName( screenName );
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
            try {
                // Android's getString also accepts a numeric id and returns it as text.
                String userId = result.getString( "id" );
                TwitterProvider.getPlatform( parent.provider ).setPlatformId( userId );
            } catch ( JSONException e ) {
                e.printStackTrace();
            }

            // Success is reported even when one or both fields were missing.
            TwitterProvider.UserInfoLoader.getCallback( parent )
                    .onSuccess();
        } else {
            TwitterProvider.UserInfoLoader.getCallback( parent )
                    .onError( error );
        }
    }
}
