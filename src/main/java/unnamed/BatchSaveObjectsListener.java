/*
 * Handles the server's array reply to a batch save. Results are matched to the task's objects by
 * index, and successful entries are merged into their objects. The task callback then gets one
 * overall outcome.
 */
package unnamed;

import as.leap.LASLog;
import as.leap.LASObject;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BatchSaveObjectsListener implements Response.Listener<JSONArray>{

    final BatchSaveObjectsTask task;

    BatchSaveObjectsListener(BatchSaveObjectsTask task){
        this.task=task;
    }

    @Override
    public void onResponse(JSONArray jsonArray) {
        this.handleBatchResults(jsonArray);
    }

    public void handleBatchResults(JSONArray results) {
        LASLog.logger.log(BatchSaveObjectsTask.TAG,"finish batch operations");

        try {
            int count = results.length();
            // Index matching needs one result per object, so a size mismatch is thrown rather than
            // passed to the callback.
            if(count != task.objects.size()) {
                throw LASExceptionHandler.batchResultSizeNotMatch();
            }

            boolean hasError = false;

            for(int i = 0; i < count; ++i) {
                LASObject resultObject = (LASObject) task.objects.get(i);
                JSONObject result = results.getJSONObject(i);
                // An entry with an error key leaves its object unchanged. For example, with three
                // objects and an error only at index 1, objects 0 and 2 get server data and the
                // callback still receives batchFailed.
                if(result.has("error")) {
                    hasError = true;
                } else {
                    resultObject.applyServerData(result);
                }
            }

            if(task.callback != null) {
                if(hasError) {
                    LASException batchError = LASExceptionHandler.batchFailed();
                    task.callback.internalDone(null, batchError);
                } else {
                    task.callback.internalDone(null, null);
                }
            }
        } catch (JSONException ex) {
            throw LASExceptionHandler.parseJsonError(ex);
        }
    }
}
