/*
 * Calls the server function named functionName with an optional parameter map. The params are
 * serialized to a JSONObject body with NoLasObjectJsonEncoder and posted to functions/<name>.
 * ObjectTask runs the call, and handleResponse validates the reply before handing it to deliver.
 */
package unnamed;

import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import java.util.Map;

import org.json.JSONObject;

public class FunctionRequest extends ApiRequest {
  public FunctionRequest(String functionName, Map<String, ?> params) {
    super(RequestType.CALL_FUNCTION);
    this.functionName = functionName;
    this.params = params;
    validate();
  }

  @Override String buildUrl() {
    return getBaseUrl() + "functions/" + functionName;
  }

  @Override int getMode() {
    return 1;
  }

  void validate() {
    Validator.assertNotNull(functionName, "Function name");
  }

  @Override String buildBody() {
    JSONObject object=new JSONObject();
    // A null params map sends an empty JSON object {}; otherwise the serializer's result is cast
    // to JSONObject, so the map must serialize to an object.
    return LASUtils.getString(params!=null?(JSONObject)JsonSerializer.serialize(params, NoLasObjectJsonEncoder.getInstance()):object);
  }

  @Override void handleResponse(JSONObject response) throws LASException {
    error = Validator.validate(response);
    if (error == null) {
      this.response = response;
    }
    deliver(this.response, error);
  }

  @Override public void execute(LASCallback callback) {
    new ObjectTask<Object>(this, callback).execute();
  }

  private String functionName;
  private Map<String, ?> params;
}
