/*
 * Sends one of two in-app purchase requests, chosen by constructor. OTHER verifies a receipt at
 * IAP/Verify. INFO looks up a subscription at google/getSubscription using the app's package name,
 * subscription id and token. Both send a JSON body in mode 1, and the reply is validated before
 * deliver.
 */
package unnamed;

import as.leap.LASConfig;
import as.leap.LASReceipt;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.utils.JSONDelegate;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import org.json.JSONObject;

public class ReceiptRequest extends ApiRequest {

    private LASReceipt receipt;
    private String subscriptionId;
    private String token;

    public ReceiptRequest(LASReceipt receipt) {
        super(RequestType.OTHER);
        this.receipt = receipt;
        checkArgs();
    }

    public ReceiptRequest(String subscriptionId, String token) {
        super(RequestType.INFO);
        this.subscriptionId = subscriptionId;
        this.token = token;
        checkArgs();
    }

    @Override
    String buildBody() {
        // The INFO body uses putIfNotNull, so a null field would be left out rather than sent as
        // null; checkArgs already rejects a null id or token.
        String bodyString = requestType == RequestType.OTHER?LASUtils.getString(receipt.toRequestJson())
                :new JSONDelegate()
                .putIfNotNull("packageName", LASConfig.getApplicationContext().getPackageName())
                .putIfNotNull("subscriptionId", subscriptionId)
                .putIfNotNull("token", token).buildString();
        return bodyString;
    }

    @Override
    String buildUrl() {
        String url = getBaseUrl();
        // Any type other than OTHER takes the subscription path; the constructors set only OTHER
        // or INFO.
        return requestType == RequestType.OTHER?url + "IAP/Verify":url + "google/getSubscription";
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
        // Only the fields of the chosen form are checked, and the other form's fields stay null.
        if (requestType == RequestType.OTHER) {
            Validator.assertNotNull(receipt, "Receipt");
        }else if(requestType == RequestType.INFO){
            Validator.assertNotNull(subscriptionId, "subscriptionId");
            Validator.assertNotNull(token, "token");
        }
    }


    @Override
    @SuppressWarnings("unchecked")
    public void execute(LASCallback callback) {
        // OTHER passes the callback untyped to SuccessCheckTask, while INFO casts it to a
        // JSONObject callback for JsonObjectTask.
        if (requestType == RequestType.OTHER) {
            (new SuccessCheckTask(this, callback)).execute();
        }else if(requestType == RequestType.INFO) {
            (new JsonObjectTask(this,(LASCallback<JSONObject>) callback)).execute();
        }
    }

}
