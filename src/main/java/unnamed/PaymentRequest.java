/*
 * Sends a JSON array of payment records to the payments endpoint as a save-type request in mode 1.
 * The reply is stored only when Validator finds no error, then passed to deliver.
 */
package unnamed;

import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentRequest extends ApiRequest {

  /**
   * Serialized whole as the request body; checkArgs adds no checks on it.
   */
  private JSONArray payments;

  public PaymentRequest(JSONArray payments){
    super(RequestType.SAVE);
    this.payments = payments;
    checkArgs();
  }

  @Override
  String buildBody() {
    return LASUtils.getString(payments);
  }

  @Override
  String buildUrl() {
    return getBaseUrl() + "payments";
  }

  @Override
  void handleResponse(JSONObject responseJson) throws LASException {

    error = Validator.validate(responseJson);

    if (error == null) {
      response = responseJson;
    }

    deliver(response, error);
  }



  @Override
  int getMode() {
    return 1;
  }

  void checkArgs() {

  }

  @Override
  public void execute(LASCallback<?> callback) {

  }
}
