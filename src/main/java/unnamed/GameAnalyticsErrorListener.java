/*
 * Error listener for a game analytics batch send. It maps the Volley error to an LASException and
 * logs a debug line plus the exception's message as a warning under GameAnalyticsEvent's tag. The
 * stored batch is left in place.
 */
package unnamed;

import as.leap.GameAnalyticsEvent;
import as.leap.LASLog;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * On a network failure, only logs; stored game analytics stay queued for a later send.
 */
public class GameAnalyticsErrorListener implements Response.ErrorListener {

    final GameAnalyticsEvent event;

    public GameAnalyticsErrorListener(GameAnalyticsEvent event) {
        this.event = event;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LASLog.Sdk.d(GameAnalyticsEvent.getTag(), "fail to send game analytics");
        LASException e = LASExceptionHandler.volleyError(error);
        LASLog.Sdk.w(GameAnalyticsEvent.getTag(), e.getMessage());
    }

}
