/*
 * Requests the cloud config through BaseTask.requestObject and, on a reply, builds an
 * LASCloudConfig for the callback. Errors reported in the reply body reach the callback as the
 * exception, with a null config.
 */
package unnamed;

import as.leap.LASCloudConfig;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the cloud config: the reply holds its items, each {name, defaultValue}, under "params".
 */
class ConfigFetchTask extends BaseTask {
    ApiRequest request;
    LASCallback<LASCloudConfig> callback;

    ConfigFetchTask(ApiRequest request, LASCallback<LASCloudConfig> callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute() {
        requestObject(request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                deliver(response);
            }
        }, callback);
    }

    void deliver(JSONObject response) {
        try {
            // Throws LASException for an error reply, which goes to the callback instead of a
            // config.
            request.handleResponse(response);
            JSONArray params = request.getResponse().optJSONArray("params");
            // A reply without "params" still yields a config, built from an empty array.
            LASCloudConfig config = new LASCloudConfig(params == null ? new JSONArray() : params);
            complete(callback, config, null, request);
        } catch (LASException e) {
            complete(callback, null, e, request);
        }
    }
}
