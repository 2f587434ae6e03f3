/*
 * Handles a failed payment batch request by converting the Volley error into an LASException and
 * logging it, with no change to the payment cache.
 */
package unnamed;

import as.leap.LASLog;
import as.leap.PaymentEvent;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * On a network failure, only logs; stored payments stay queued for a later send.
 */
public class BatchFailureCallback implements Response.ErrorListener {

    final PaymentEvent event;

    public BatchFailureCallback(PaymentEvent event) {
        this.event = event;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LASLog.Sdk.d(PaymentEvent.getClassName(), "fail to send payments");
        // The conversion gives the warning below a message in the SDK's exception form instead of
        // the raw Volley error.
        LASException e = LASExceptionHandler.volleyError(error);
        LASLog.Sdk.w(PaymentEvent.getClassName(), e.getMessage());
    }

}
