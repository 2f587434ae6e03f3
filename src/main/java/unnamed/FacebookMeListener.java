/*
 * Volley error listener for the profile request that turns a failure into a done(null, error) call
 * on the sign-request callback, the same method a successful response reaches with data.
 */
package unnamed;

import as.leap.external.social.common.Platform;
import as.leap.external.social.facebook.FacebookPlatform;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FacebookMeListener implements Response.ErrorListener{
    final FacebookPlatform platform;
   final Platform.SignRequestCallback callback;
    public FacebookMeListener(FacebookPlatform platform, Platform.SignRequestCallback callback){
        this.platform = platform;
        this.callback = callback;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // Uses the server's response body as the message when one arrived.
        if(error.networkResponse!=null){
            String msg = new String(error.networkResponse.data);
            callback.done(null, new Exception(msg));
        }else{
            callback.done(null, error);
        }
    }
}
