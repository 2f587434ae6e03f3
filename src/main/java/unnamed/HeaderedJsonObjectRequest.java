/*
 * JSON-object request whose headers are the base headers passed through the ApiRequest's
 * addSessionHeader and then TestUtils.addAuthHeaders.
 */
package unnamed;

import as.leap.TestUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

class HeaderedJsonObjectRequest extends RequestManager.JsonObjectRequest {
    final RequestManager manager;
    final ApiRequest request;

    HeaderedJsonObjectRequest(final RequestManager manager,final ApiRequest source, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener,ApiRequest request){
        // JsonObjectRequest is an inner class of RequestManager, so its constructor must be
        // invoked qualified by an enclosing manager instance.
        manager.super(source, listener, errorListener);
        this.manager = manager;
        this.request = request;
    }

    @Override
    public Map<String, String> getHeaders()
            throws AuthFailureError {
        Map<String,String> headers = request.addSessionHeader(super.getHeaders());
        TestUtils.addAuthHeaders(headers);
        return headers;
    }
}
