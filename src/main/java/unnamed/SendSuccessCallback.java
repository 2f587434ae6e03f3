/*
 * Volley success listener for a marketing stat upload. The request validates the reply, the
 * outcome is logged, and the stat's file is deleted from MarketingEvent's cache.
 */
package unnamed;

import as.leap.LASLog;
import as.leap.MarketingEvent;
import as.leap.exception.LASException;
import com.android.volley.Response;

import java.io.File;

import org.json.JSONObject;

public class SendSuccessCallback implements Response.Listener {
    final MarketingEvent event;
    final ApiRequest callback;
    final File file;

    public SendSuccessCallback(MarketingEvent event, ApiRequest callback, File file) {
        this.event = event;
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject response) {
        try {
            callback.handleResponse(response);
            LASLog.androidLogger.debug(MarketingEvent.getTag(), "send marketing stat successfully");
            MarketingEvent.getCache().deleteFile(file);
        } catch (LASException e) {
            LASLog.e(MarketingEvent.getTag(), e.getMessage());
            LASLog.androidLogger.debug(MarketingEvent.getTag(), "fail to send marketing stat");
            // The file is deleted on a rejected reply as well, so the stat is removed from the
            // cache whichever branch runs.
            MarketingEvent.getCache().deleteFile(file);
        }
    }
}
