/*
 * Builds a configuration query whose body carries appId, the installId from
 * LASInstallation.refreshContainers and an optional keys array. Retrieve requests post it to
 * cconfigs/keys through ConfigFetchTask. handleResponse validates the reply and hands the response
 * or error to deliver.
 */
package unnamed;

import as.leap.LASConfig;
import as.leap.LASInstallation;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequest extends ApiRequest {
  private Collection<String> keys;

  public ConfigRequest() {
    super(RequestType.QUERY);
  }

  public ConfigRequest(Collection<String> keys) {
    super(RequestType.QUERY);
    this.keys = keys;
    validate();
  }

  void validate() {
    // do nothing
  }

  @Override String buildBody() {
    JSONObject body = new JSONObject();
    try {
      body.put("appId", LASConfig.getApplicationId());
    } catch (JSONException e) {
      throw LASExceptionHandler.encodeJsonError("appId", e);
    }
    // refreshContainers runs each time the body is built, and its return value is sent as
    // installId.
    String installId = LASInstallation.refreshContainers();
    try {
      body.put("installId", installId);
    } catch (JSONException e) {
      throw LASExceptionHandler.encodeJsonError("installId", e);
    }
    // A null or empty key collection leaves the keys field out of the body entirely.
    if (keys != null && keys.size() > 0) {
      try {
        body.put("keys", new JSONArray(keys));
      } catch (JSONException e) {
        throw LASExceptionHandler.encodeJsonError("keys", e);
      }
    } 
    return LASUtils.getString(body);
  }

  @Override String buildUrl() {
    String url = getBaseUrl() + "cconfigs/";
    // Both constructors use RequestType.QUERY, so the suffix depends on the inherited isRetrieve
    // check, giving base + cconfigs/keys when it holds.
    if (isRetrieve()) {
      url += "keys";
    }
    return url;
  }

  @Override void handleResponse(JSONObject response) throws LASException {
    error = Validator.validate(response);
    if (error == null) {
      this.response = response;
    }
    deliver(this.response, error);
  }

  @Override int getMode() {
    return 1;
  }

  /**
   * For any request that is not a retrieve, no task starts and the callback is not invoked here.
   */
  @Override public void execute(LASCallback callback) {
    if (isRetrieve()) {
      new ConfigFetchTask(this, callback).execute();
    }
  }
}
