/*
 * Volley success listener for an ad-tracking send. It passes the JSON reply to the owning
 * request's handleResponse, then removes the cached event file and logs success or the
 * LASException message.
 */
package unnamed;

import as.leap.AdTrackEvent;
import as.leap.LASLog;
import as.leap.exception.LASException;
import com.android.volley.Response;

import java.io.File;

import org.json.JSONObject;

public class AdTrackSuccessListener implements Response.Listener {

    final AdTrackEvent event;
    final ApiRequest callback;
    final File file;

    public AdTrackSuccessListener(AdTrackEvent event, ApiRequest callback, File file) {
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
            LASLog.Sdk.d(AdTrackEvent.getTag(), "send adTrack successfully");
            AdTrackEvent.getCache().deleteFile(file);
        } catch (LASException e) {
            LASLog.e(AdTrackEvent.getTag(), e.getMessage());
            LASLog.Sdk.d(AdTrackEvent.getTag(), "fail to send adTrack");
            // The file is deleted on a rejected reply as well as on success, so the cached event
            // is discarded either way.
            AdTrackEvent.getCache().deleteFile(file);
        }
    }

}
