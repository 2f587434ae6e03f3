/*
 * Continues a batch save after the current user has been saved. The reply is checked, the user
 * takes the server data, and the task then sends its batch.
 */
package unnamed;

import as.leap.LASUser;
import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class UserSaveListener implements Response.Listener<JSONObject> {

    final BatchSaveObjectsTask task;

    final ApiRequest request;

    final LASUser user;

    UserSaveListener(BatchSaveObjectsTask task,ApiRequest request,LASUser user){
        this.task=task;
        this.request=request;
        this.user=user;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        this.handleUserResponse(jsonObject);
    }

    public void handleUserResponse(JSONObject result) {
        try {
            request.handleResponse(result);
            user.applyServerData(request.getResponse());
            task.sendBatch();
        } catch (LASException e) {
            // A failed user save ends the task through complete with the batch request, so no
            // object is sent.
            task.complete(task.callback, null, e, task.request);
        }
    }
}
