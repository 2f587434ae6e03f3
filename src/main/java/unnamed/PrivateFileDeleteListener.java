/*
 * Interprets the reply to a private-file delete request. Files the server reports as deleted are
 * marked deleted. The task's complete then gets no error when all were removed, or batchFailed
 * when only some were.
 */
package unnamed;

import as.leap.LASPrivateFile;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PrivateFileDeleteListener implements Response.Listener<JSONObject>{

    final PrivateFileDeleteTask task;

    PrivateFileDeleteListener(PrivateFileDeleteTask task){
        this.task=task;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        this.handleDeleteResponse(jsonObject);
    }

    public void handleDeleteResponse(JSONObject result) {
        try {
            task.request.handleResponse(result);
            // When the server says all were deleted, every file in the task is marked without
            // looking at paths.
            if(result.getBoolean("is_all_deleted")) {
                Iterator iterator = task.files.iterator();

                while(iterator.hasNext()) {
                    LASPrivateFile file = (LASPrivateFile)iterator.next();
                    file.markDeleted(new JSONObject());
                }

                task.complete(task.callback, null, null, task.request);
            } else {
                // For a partial delete, each returned path is compared to every file's remote path
                // with slash. For example, paths ["/a"] against files "/a" and "/b" mark only the
                // first, and batchFailed is still reported.
                JSONArray deletedPaths = result.getJSONArray("deleted_paths");
                int length = deletedPaths.length();

                for (int i=0;i<length;i++) {
                    Object key = deletedPaths.get(i);
                    if(key == null) {
                        continue;
                    }

                    if(key != null) {
                        Iterator fileIterator = task.files.iterator();

                        while(fileIterator.hasNext()) {
                            LASPrivateFile file = (LASPrivateFile)fileIterator.next();
                            if(key.equals(file.getRemotePathWithSlash())) {
                                file.markDeleted(new JSONObject());
                            }
                        }
                    }
                }

                LASException batchError = LASExceptionHandler.batchFailed();
                task.complete(task.callback, null, batchError, task.request);
            }
        } catch (LASException e) {
            // Server-side errors from handleResponse go to the callback, while unparsable JSON is
            // thrown as a parse error.
            task.complete(task.callback, null, e, task.request);
        } catch (JSONException ex) {
            throw LASExceptionHandler.parseJsonError(ex);
        }
    }

}
