/*
 * Sends a caller-supplied JSON body to the analytics endpoint. handleResponse treats a reply as an
 * error only when it has both a non-empty errorMessage and a non-zero errorCode. In that case
 * error becomes an LASException built from those two values; otherwise the reply becomes the
 * response.
 */
package unnamed;

import android.text.TextUtils;

import as.leap.LASConfig;
import as.leap.LASLog;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.utils.LASUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandRequestTask extends ApiRequest {

    private JSONObject body;

    public CommandRequestTask(RequestType type, JSONObject body) {
        super(type);
        this.body = body;
        this.validateArgs();
    }

    @Override
    String buildBody() {
        return LASUtils.getString(this.body);
    }

    @Override
    String buildUrl() {
        return LASConfig.getAnalyticsEndpoint();
    }

    @Override
    void handleResponse(JSONObject response) {
        // Unlike AdRequestTask, this method does not call deliver; it only stores error or
        // response.
        String msg;
        int code;
        try {
            msg = response.optString("errorMessage");
            code = response.optInt("errorCode");
            if (!TextUtils.isEmpty(msg) && code != 0) {
                error = new LASException(response.getInt("errorCode"),
                        response.getString("errorMessage"));
            } else {
                this.response = response;
            }

        } catch (JSONException e) {
            LASLog.e("CommandAnalytics", e);
        }
    }

    @Override
    int getMode() {
        return 1;
    }

    void validateArgs() {

    }

    @Override
    public void execute(LASCallback<?> callback) {

    }
}
