/*
 * Volley request for calls that expect no response body: parsing yields either a null success or a
 * ParseError, and success forwards that null to the listener. Headers are built as in the JSON
 * request types, through the ApiRequest and then TestUtils.
 */
package unnamed;

import as.leap.TestUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

class HeaderedVoidRequest extends Request {
    final RequestManager manager;
    final ApiRequest request;
    final Response.Listener listener;

    HeaderedVoidRequest(final RequestManager manager, int method, String url, Response.ErrorListener errorListener, Response.Listener listener, ApiRequest request){
        super(method, url, errorListener);
        this.manager = manager;
        this.listener = listener;
        this.request = request;

    }


    @Override
    protected void deliverResponse(Object obj)
    {
        // The raw Request type hands over an Object; it is cast to Void before reaching the
        // listener.
        deliverVoidResponse((Void)obj);
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // only 204 No Content counts as success
        if (response.statusCode == 204) {
            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        } else {
            // Any other status, including 200 with a body, becomes a ParseError carrying the
            // response, which Volley passes to the error listener.
            return Response.error(new ParseError(response));
        }
    }

    protected void deliverVoidResponse(Void note) {
        listener.onResponse(note);
    }

    @Override
    public Map<String, String> getHeaders()
            throws AuthFailureError {
        Map<String,String> headers = request.addSessionHeader(super.getHeaders());
        TestUtils.addAuthHeaders(headers);
        return headers;
    }
}
