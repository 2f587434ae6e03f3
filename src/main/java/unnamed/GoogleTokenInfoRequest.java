/*
 * Volley request for token info JSON: the body is parsed on the worker side, and the JSONObject is
 * passed unchanged to the sign-request callback with a null error.
 */
package unnamed;

import as.leap.external.social.common.Platform;
import as.leap.external.social.google.GooglePlatform;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleTokenInfoRequest extends Request<JSONObject>{
    final GooglePlatform platform;
    final Platform.SignRequestCallback callback;
    public GoogleTokenInfoRequest(GooglePlatform platform, int method, String url,
            Response.ErrorListener listener,
            Platform.SignRequestCallback callback) {
        super(method, url, listener);
        this.platform = platform;
        this.callback = callback;
    }
    @Override
    protected void deliverResponse(JSONObject response) {
        handleJsonObject(response);
    }

    protected void handleJsonObject(JSONObject userInfo){
       this.callback.done(userInfo, null);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try{
            // The body is decoded with the default charset, and the null cache entry means the
            // parsed reply is not written to Volley's cache.
            return Response.success(new JSONObject(new String(response.data)), null);
        }catch(JSONException je){
            // do nothing.
        }
        // Malformed JSON falls through to here with the exception ignored.
        return null;
    }
}
