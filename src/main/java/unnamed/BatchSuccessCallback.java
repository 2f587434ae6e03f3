/*
 * Handles the reply to a payment batch send. The request object checks the JSON, and the batch's
 * stored files are deleted from the PaymentEvent cache when the server accepts them or rejects
 * them with code 400.
 */
package unnamed;

import as.leap.LASLog;
import as.leap.PaymentEvent;
import as.leap.exception.LASException;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * On a payments response, removes the sent batch from storage on success or on a 400 error.
 */
public class BatchSuccessCallback implements Response.Listener {

    final PaymentEvent event;
    final ApiRequest callback;
    /**
     * The cache entries sent in this batch; these are what deleteFiles removes.
     */
    final List list;

    public BatchSuccessCallback(PaymentEvent event, ApiRequest callback, List list) {
        this.event = event;
        this.callback = callback;
        this.list = list;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject response) {
        try {
            // Throws LASException when the reply reports an error, which skips the success delete
            // and goes to the catch block.
            callback.handleResponse(response);
            LASLog.Sdk.d(PaymentEvent.getClassName(), "send payments successfully");
            PaymentEvent.getCache().deleteFiles(list);
        } catch (LASException e) {
            LASLog.Sdk.d(PaymentEvent.getClassName(), "fail to send payments");
            LASLog.Sdk.w(PaymentEvent.getClassName(), e.getMessage());
            // Only code 400 also discards the batch; on any other error code the files stay in the
            // cache.
            if (e.getCode() == 400) {
                PaymentEvent.getCache().deleteFiles(list);
            }
        }
    }

}
