/*
 * Volley request for the user JSON: parseNetworkResponse builds a JSONObject from the body, and
 * deliverResponse hands it through handleJsonObject to the sign-request callback with a null
 * error.
 */
package unnamed;

import as.leap.external.social.common.Platform;
import as.leap.external.social.instagram.Instagram;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramUserRequest extends Request<JSONObject> {

  final Instagram instagram;
  final Platform.SignRequestCallback callback;

  public InstagramUserRequest(Instagram instagram, int method, String url,
      Response.ErrorListener errorListener,
      Platform.SignRequestCallback callback) {
    super(method, url, errorListener);
    this.instagram = instagram;
    this.callback = callback;
  }

  @Override
  protected void deliverResponse(JSONObject response) {
    this.handleJsonObject(response);
  }

  protected void handleJsonObject(JSONObject jsonResponse) {
    callback.done(jsonResponse, null);
  }

  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    try {
      // Null cache entry: the parsed object is not stored in Volley's cache.
      return Response
          .success(new JSONObject(new String(response.data)), null);
    } catch (JSONException jSONException) {
    }
    // Reached only when the body isn't valid JSON; the exception is swallowed and nothing is
    // logged.
    return null;
  }

}
