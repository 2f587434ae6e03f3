/*
 * Volley request that exchanges the OAuth result for tokens. getParams builds the form body from
 * the stored params through the provider, and parseNetworkResponse turns the reply into JSON.
 * handleTokenResponse saves the access token, ID token and expiry on the provider's platform, then
 * asks the provider to fetch the ID token details. Any exception in that step, including one from
 * requestIdToken, reaches the callback as 'parse json error'.
 */
package unnamed;

import as.leap.LASLog;
import as.leap.external.social.common.AuthenticationProvider;
import as.leap.external.social.google.GoogleProvider;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAccessTokenRequest extends Request<JSONObject> {
    final GoogleProvider provider;
    final AuthenticationProvider.AuthenticationCallback callback;
    /**
     * Raw map handed to GoogleProvider.tokenParamsOf when Volley asks for the request body.
     */
    final Map params;
    public GoogleAccessTokenRequest(GoogleProvider provider, int method, String url,
            Response.ErrorListener listener, AuthenticationProvider.AuthenticationCallback callback, Map params) {
        super(method, url, listener);
        this.provider = provider;
        this.callback = callback;
        this.params = params;
    }
    @Override
    protected void deliverResponse(JSONObject response) {
        this.handleTokenResponse(response);
    }

    protected void handleTokenResponse(JSONObject jsonResponse){
        // All three fields are read before anything is stored, so a reply missing expires_in
        // leaves the platform untouched and only the error is reported.
        try {
            String token = jsonResponse.getString("access_token");
            String idToken = jsonResponse.getString("id_token");
            String expires = jsonResponse.getString("expires_in");
            GoogleProvider.platformOf(this.provider).setAccessToken(token);
            GoogleProvider.platformOf(this.provider).setIdToken(idToken);
            GoogleProvider.platformOf(this.provider).setExpires(expires);

            this.provider.requestIdToken(idToken, this.callback);
        } catch (Exception e) {
            this.callback.onError(new Exception("parse json error"));
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException jSONException) {
            // Invalid JSON is logged under the provider's log tag, and null is returned in place
            // of a Response.
            LASLog.e(GoogleProvider.getLogTag(), jSONException);
        }
        return null;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return GoogleProvider.tokenParamsOf(this.provider, this.params);
    }
}
