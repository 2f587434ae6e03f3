/*
 * Handles the reply to a game analytics batch send. The request object checks the JSON, and the
 * batch's stored files are removed from the GameAnalyticsEvent cache when the server accepts them
 * or rejects them with code 400.
 */
package unnamed;

import as.leap.GameAnalyticsEvent;
import as.leap.LASLog;
import as.leap.exception.LASException;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * On a game analytics response, removes the sent batch from storage on success or on a 400 error.
 */
public class GameAnalyticsSuccessListener implements Response.Listener {

    final GameAnalyticsEvent event;
    final ApiRequest callback;
    /**
     * The stored entries sent in this batch; these are handed to deleteFiles.
     */
    final List list;

    public GameAnalyticsSuccessListener(GameAnalyticsEvent event, ApiRequest callback, List list) {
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
            // Throws LASException for an error reply, which skips the success delete and goes to
            // the catch block.
            callback.handleResponse(response);
            LASLog.Sdk.d(GameAnalyticsEvent.getTag(), "send game analytics successfully");
            GameAnalyticsEvent.getCache().deleteFiles(list);
        } catch (LASException e) {
            LASLog.Sdk.d(GameAnalyticsEvent.getTag(), "fail to send game analytics");
            LASLog.Sdk.w(GameAnalyticsEvent.getTag(), e.getMessage());
            // Any error code other than 400 keeps the batch in the cache.
            if (e.getCode() == 400) {
                GameAnalyticsEvent.getCache().deleteFiles(list);
            }
        }
    }

}
