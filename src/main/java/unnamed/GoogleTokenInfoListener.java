/*
 * Volley error listener for the token info request that reports failures through done(null,
 * error), leaving userInfo null so callers must check the error first.
 */
package unnamed;

import as.leap.external.social.common.Platform;
import as.leap.external.social.google.GooglePlatform;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class GoogleTokenInfoListener implements Response.ErrorListener{
    final GooglePlatform platform;
    final Platform.SignRequestCallback callback;

    public GoogleTokenInfoListener(GooglePlatform platform,
                                   Platform.SignRequestCallback callback){
        this.platform = platform;
        this.callback = callback;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // The HTTP body, when present, becomes the exception message.
        if(error.networkResponse!=null){
            String msg = new String(error.networkResponse.data);
            callback.done(null, new Exception(msg));
        }else{
            callback.done(null, error);
        }
    }
}
