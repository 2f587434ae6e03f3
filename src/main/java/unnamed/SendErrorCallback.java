/*
 * Volley error listener for a marketing stat upload. It only logs the failure at debug and error
 * level; this class holds no cached file, so none is deleted here.
 */
package unnamed;

import as.leap.LASLog;
import as.leap.MarketingEvent;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SendErrorCallback implements Response.ErrorListener {
    final MarketingEvent event;

    public SendErrorCallback(MarketingEvent event) {
        this.event = event;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LASLog.androidLogger.debug(MarketingEvent.getTag(), "fail to send marketing stat");
        LASLog.e(MarketingEvent.getTag(), LASExceptionHandler.volleyError(error).getMessage());
    }
}
