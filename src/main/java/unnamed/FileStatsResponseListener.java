/*
 * Turns a file statistics response into a (file count, total capacity) pair for the task's
 * callback, after the request has checked the response. For example, {"fileNum":3,"fileCap":2048}
 * yields (3, 2048), and a missing field reads as 0 through optInt and optLong. A LASException from
 * handleResponse completes the callback with that error and no pair.
 */
package unnamed;

import android.support.v4.util.Pair;

import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class FileStatsResponseListener implements Response.Listener {

    final FileStatsTask task;

    /* package */ FileStatsResponseListener(FileStatsTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Object response) {
        processResponse((JSONObject)response);
    }

    public void processResponse(JSONObject json) {
        try {
            task.request.handleResponse(json);

            int fileNum = json.optInt("fileNum");
            long fileCap = json.optLong("fileCap");
            Pair<Integer, Long> pair = new Pair<Integer, Long>(Integer.valueOf(fileNum), Long.valueOf(fileCap));
            task.complete(task.callback, pair, null, task.request);
        } catch (LASException ex) {
            task.complete(task.callback, null, ex, task.request);
        }
    }
}
