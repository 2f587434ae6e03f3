/*
 * Volley request for a signed Twitter call. The body is parsed into a JSONObject on Volley's
 * worker thread, and deliverResponse passes it to the SignRequestCallback. Failures go to the
 * error listener given to the constructor.
 */
package unnamed;

import as.leap.external.social.common.Platform;
import as.leap.external.social.twitter.TwitterPlatform;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterSignRequest extends Request {
    final TwitterPlatform platform;
    final Platform.SignRequestCallback callback;

    public TwitterSignRequest ( TwitterPlatform platform, int method, String url, Response
            .ErrorListener listener, Platform.SignRequestCallback callback ) {
        // The error listener is handed to Volley, which calls it for network failures and for a
        // null parse result.
        super( method, url, listener );
        this.platform = platform;
        this.callback = callback;
    }

    @Override
    protected void deliverResponse ( Object response ) {
        deliverResult( ( JSONObject ) response );
    }

    protected void deliverResult ( JSONObject json ) {
        // On this path the error argument is always null.
        callback.done( json, null );
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse ( NetworkResponse response ) {
        try {
            // Decoded with the platform default charset, without looking at response headers.
            String jsonString = new String( response.data );
            JSONObject res = new JSONObject( jsonString );
            // A null cache entry means Volley does not cache this reply.
            return Response.success( res, null );
        } catch ( JSONException e ) {
            // a body that is not JSON yields a null response
        }
        return null;
    }
}
