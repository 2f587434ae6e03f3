/*
 * Processes the array reply to a batch sync. It checks that the reply holds one result per object.
 * When the task has a callback, it marks objects synced by index and reports one combined result.
 */
package unnamed;

import as.leap.LASObject;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BatchSyncListener implements Response.Listener<JSONArray>{

    final BatchSyncTask task;

    BatchSyncListener(BatchSyncTask task){
        this.task=task;
    }

    @Override
    public void onResponse(JSONArray jsonArray) {
        this.handleResults(jsonArray);
    }

    public void handleResults(JSONArray results) {
        int size = results.length();
        if(size !=task.objects.size()){
            // The mismatch is thrown to the caller of onResponse rather than given to the
            // callback.
            throw LASExceptionHandler.batchResultSizeNotMatch();
        }

        // Entries are examined only inside this check, so without a callback no object is marked
        // synced.
        if(task.callback!=null){
            boolean hasError = false;

            for(int i = 0; i < size; ++i) {
                try {
                    JSONObject exception = results.getJSONObject(i);
                    if(exception.has("error")) {
                        hasError = true;
                    } else {
                        ((LASObject)task.objects.get(i)).setSynced(true);
                    }
                } catch (JSONException ex) {
                    throw LASExceptionHandler.parseJsonError(ex);
                }
            }

            // Any single error entry makes the whole outcome batchFailed, while the error-free
            // objects stay marked synced.
            if(hasError) {
                LASException batchError = LASExceptionHandler.batchFailed();
                task.callback.internalDone(null, batchError);
            } else {
                task.callback.internalDone(null, null);
            }

        }
    }
}
