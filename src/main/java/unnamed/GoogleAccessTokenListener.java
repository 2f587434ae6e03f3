/*
 * Volley error listener for the token exchange request: the error goes to the authentication
 * callback, with the HTTP response body as the message when present.
 */
package unnamed;

import as.leap.external.social.common.AuthenticationProvider;
import as.leap.external.social.google.GoogleProvider;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class GoogleAccessTokenListener implements Response.ErrorListener{

    final GoogleProvider provider;
    final AuthenticationProvider.AuthenticationCallback callback;
    public GoogleAccessTokenListener(GoogleProvider provider, AuthenticationProvider.AuthenticationCallback callback){
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Without a network response, as for a connection failure, the VolleyError itself is
        // reported.
        if(error.networkResponse!=null){
            String msg = new String(error.networkResponse.data);
            callback.onError(new Exception(msg));
        }else{
            callback.onError(error);
        }
    }
}
