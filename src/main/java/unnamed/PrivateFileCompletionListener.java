/*
 * Reads the reply to a private-file completion request and reports through the task's complete.
 * When everything finished, the callback gets null with no error; otherwise it gets the completed
 * paths with batchFailed.
 */
package unnamed;

import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PrivateFileCompletionListener implements Response.Listener<JSONObject>{

    final PrivateFileCompletionTask task;

    PrivateFileCompletionListener(PrivateFileCompletionTask task){
        this.task=task;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        this.handleCompletion(jsonObject);
    }

    public void handleCompletion(JSONObject result) {
        try {
            // Errors signalled by handleResponse arrive as LASException and are reported through
            // complete, while malformed JSON is thrown instead.
            task.request.handleResponse(result);
            boolean allCompleted = result.getBoolean("is_all_completed");
            // Read before the flag is checked, so the reply must contain completed_paths even when
            // all files completed.
            JSONArray urls = result.getJSONArray("completed_paths");
            if(allCompleted) {
                task.complete(task.callback, null, null, task.request);
            } else {
                LASException batchError = LASExceptionHandler.batchFailed();
                task.complete(task.callback, urls, batchError, task.request);
            }
        } catch (LASException e) {
            task.complete(task.callback, null, e, task.request);
        } catch (JSONException ex) {
            throw LASExceptionHandler.parseJsonError(ex);
        }
    }
}
