/*
 * Volley error listener for the Facebook auth request: it first notifies the provider of the
 * failure, then passes the error to the authentication callback.
 */
package unnamed;

import as.leap.external.social.common.AuthenticationProvider;
import as.leap.external.social.facebook.FacebookProvider;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FacebookAuthErrorListener implements Response.ErrorListener{
    final FacebookProvider provider;
   final  AuthenticationProvider.AuthenticationCallback callback;

    public FacebookAuthErrorListener(FacebookProvider provider, AuthenticationProvider.AuthenticationCallback callback){
        this.provider = provider;
        this.callback = callback;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        FacebookProvider.onAuthRequestFailed(this.provider);
        // With an HTTP response, the server's body text becomes the exception message; with none,
        // such as a timeout, the VolleyError itself is passed.
        if(error.networkResponse!=null){
            String msg = new String(error.networkResponse.data);
            callback.onError(new Exception(msg));
        }else{
            callback.onError(error);
        }
    }
}
