/*
 * Reports a failed Instagram authentication request to the callback. When the server sent a reply,
 * its body bytes become the message of a plain Exception. With no network response, the
 * VolleyError itself is passed on.
 */
package unnamed;

import as.leap.external.social.common.AuthenticationProvider;
import as.leap.external.social.instagram.InstagramProvider;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class InstagramAuthErrorHandler implements Response.ErrorListener {

    final InstagramProvider provider;
    final AuthenticationProvider.AuthenticationCallback callback;

    public InstagramAuthErrorHandler(InstagramProvider provider, AuthenticationProvider.AuthenticationCallback callback) {
        this.provider = provider;
        this.callback = callback;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.networkResponse != null) {
            // The bytes are decoded with the platform's default charset.
            String errmsg = new String(error.networkResponse.data);
            Exception e = new Exception(errmsg);
            callback.onError(e);
        } else {
            callback.onError(error);
        }
    }

}
