/*
 * Posts a caller-supplied JSON body, unchanged, to the analytics endpoint. The reply is then kept
 * either as the response or as an LASException in the inherited error field.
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

public class CommandRequest extends ApiRequest {

  private JSONObject body;

  public CommandRequest(RequestType type, JSONObject body) {
    super(type);
    this.body = body;
    validate();
  }

  @Override String buildBody() {
    return LASUtils.getString(body);
  }

  @Override String buildUrl() {
    return LASConfig.getAnalyticsEndpoint();
  }

  @Override void handleResponse(JSONObject response) {
    try {
      String msg = response.optString("errorMessage");
      int code = response.optInt("errorCode");
      // A reply counts as a failure only when it has both a non-empty errorMessage and a non-zero
      // errorCode; errorCode 0 with a message is stored as a normal response. Unlike the sibling
      // requests, the result is not passed to deliver.
      if (!TextUtils.isEmpty(msg) && code != 0) {
        error = new LASException(response.getInt("errorCode"), response.getString("errorMessage"));
      } else {
        this.response = response;
      }
    } catch (JSONException e1) {
      // A JSONException is only logged, and neither error nor response is set.
      LASLog.e("CommandAnalytics", e1);
    }
  }

  @Override int getMode() {
    return 1;
  }

  void validate() {
    // do nothing
  }

  @Override public void execute(LASCallback<?> callback) {
    // do nothing here
  }
}
