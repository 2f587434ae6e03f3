/*
 * Final Volley step of the Google sign-in: the JSON reply is parsed, its user_id is stored as the
 * platform id, and the authentication callback receives onSuccess. A missing field gives onError
 * instead.
 */
package unnamed;

import as.leap.LASLog;
import as.leap.external.social.common.AuthenticationProvider;
import as.leap.external.social.google.GoogleProvider;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIdTokenRequest extends Request<JSONObject>{
    final GoogleProvider provider;
    final AuthenticationProvider.AuthenticationCallback callback;
    public GoogleIdTokenRequest(GoogleProvider provider, int method, String url,
            Response.ErrorListener listener,
            AuthenticationProvider.AuthenticationCallback callback) {
        super(method, url, listener);
        this.provider = provider;
        this.callback = callback;
    }
    @Override
    protected void deliverResponse(JSONObject response) {
        this.handleUserInfo(response);
    }

    protected void handleUserInfo(JSONObject response){
        try {
            // A reply without user_id throws here, so setPlatformId and onSuccess are skipped and
            // the callback sees 'parse json error'.
            String userId = response.getString("user_id");
            GoogleProvider.platformOf(this.provider).setPlatformId(userId);
            callback.onSuccess();
        } catch (Exception e) {
            callback.onError(new Exception("parse json error"));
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
}
