/*
 * Volley error listener for analytics sends. It turns the VolleyError into an LASException and
 * logs its message as a warning. Cached analytics files stay in place here, while the success
 * listener deletes them on a 400.
 */
package unnamed;

import as.leap.AnalyticsEvent;
import as.leap.LASLog;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class AnalyticsErrorListener implements Response.ErrorListener {

    final AnalyticsEvent event;

    public AnalyticsErrorListener(AnalyticsEvent event) {
        this.event = event;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LASLog.Sdk.d(AnalyticsEvent.getTag(), "fail to send analytics");
        LASException e = LASExceptionHandler.volleyError(error);
        LASLog.Sdk.w(AnalyticsEvent.getTag(), e.getMessage());
    }

}
