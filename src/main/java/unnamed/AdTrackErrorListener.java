/*
 * Volley error listener for ad-tracking sends. It turns the VolleyError into an LASException and
 * logs its message under AdTrackEvent's tag. No cache file is touched here, unlike on the success
 * path.
 */
package unnamed;

import as.leap.AdTrackEvent;
import as.leap.LASLog;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class AdTrackErrorListener implements Response.ErrorListener {

    final AdTrackEvent event;

    public AdTrackErrorListener(AdTrackEvent event) {
        this.event = event;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LASLog.Sdk.d(AdTrackEvent.getTag(), "fail to send adTrack");
        LASException e = LASExceptionHandler.volleyError(error);
        LASLog.e(AdTrackEvent.getTag(), e.getMessage());

    }

}
