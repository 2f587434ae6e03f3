/*
 * Volley success listener for a batch analytics send. It hands the JSON reply to the owning
 * request's handleResponse and, when that accepts it, deletes the listed cached files.
 */
package unnamed;

import as.leap.AnalyticsEvent;
import as.leap.LASLog;
import as.leap.exception.LASException;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONObject;

public class AnalyticsSuccessListener implements Response.Listener {

    final AnalyticsEvent event;
    final ApiRequest callback;
    final List list;

    public AnalyticsSuccessListener(AnalyticsEvent event, ApiRequest callback, List list) {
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
            callback.handleResponse(response);
            LASLog.Sdk.d(AnalyticsEvent.getTag(), "send analytics successfully");
            AnalyticsEvent.getCache().deleteFiles(list);
        } catch (LASException e) {
            LASLog.Sdk.d(AnalyticsEvent.getTag(), "fail to send analytics");
            LASLog.Sdk.w(AnalyticsEvent.getTag(), e.getMessage());
            // Among failures, only code 400 discards the batch; files for other error codes stay
            // in the cache.
            if (e.getCode() == 400) {
                LASLog.Sdk.d(AnalyticsEvent.getTag(), "fail to send analytics because 400");
                AnalyticsEvent.getCache().deleteFiles(list);
            }
        }
    }

}
