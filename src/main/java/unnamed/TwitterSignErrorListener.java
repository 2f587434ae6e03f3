/*
 * Volley error listener that reports a failed signed Twitter request to its callback with a null
 * result.
 */
package unnamed;

import as.leap.external.social.common.Platform;
import as.leap.external.social.twitter.TwitterPlatform;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class TwitterSignErrorListener implements Response.ErrorListener {
    final TwitterPlatform platform;
    final Platform.SignRequestCallback callback;

    public TwitterSignErrorListener ( TwitterPlatform platform, Platform.SignRequestCallback
            callback ) {
        this.platform = platform;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse ( VolleyError error ) {
        // When the server replied, its body text becomes the exception message. Otherwise the
        // VolleyError itself is passed on.
        if ( error.networkResponse != null ) {
            // Decoded with the platform default charset.
            String data = new String( error.networkResponse.data );
            callback.done( null, new Exception( data ) );
        } else {
            callback.done( null, error );
        }
    }
}
