/*
 * Volley request whose body is a form-encoded token reply. deliverResponse hands the raw text to
 * handleAccessTokenResponse, which stores the token and optional expiry on the provider's
 * platform. It then asks that platform for the user profile through a FacebookMeCallback wrapping
 * this request. Without access_token, the provider is told the token is missing and the callback
 * gets an error.
 */
package unnamed;

import as.leap.external.social.common.AuthenticationProvider;
import as.leap.external.social.facebook.FacebookProvider;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

public class FacebookAccessTokenRequest extends Request<String>{
    final FacebookProvider provider;
    final AuthenticationProvider.AuthenticationCallback callback;
    public FacebookAccessTokenRequest(FacebookProvider provider, int method, String url,
            Response.ErrorListener listener, AuthenticationProvider.AuthenticationCallback callback) {
        super(method, url, listener);
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    protected void deliverResponse(String response) {
        this.handleAccessTokenResponse(response);
    }

    protected void handleAccessTokenResponse(String responseString){
        if(responseString.contains("access_token")){
            String[] splits = responseString.split("&");
            // The token is taken from the first pair and the expiry from the second:
            // 'access_token=abc&expires=600' yields token 'abc' and expires '600'.
            String token = splits[0].split("=")[1];
            FacebookProvider.platformOf(this.provider).setAccessToken(token);
            if(responseString.contains("expires")){
                String expires = splits[1].split("=")[1];
                FacebookProvider.platformOf(this.provider).setExpires(expires);
            }

            FacebookProvider.platformOf(this.provider).requestMe(new FacebookMeCallback(this));
        }else{
            FacebookProvider.onAccessTokenMissing(this.provider);
            callback.onError(new Exception());
        }
    }
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is decoded with the platform default charset, and the null cache entry keeps
        // the reply out of Volley's cache.
        return Response.success(new String(response.data), null);
    }
}
