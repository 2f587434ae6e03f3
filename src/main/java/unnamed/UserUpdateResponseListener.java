/*
 * Volley listener for a user update reply. It applies the server's fields to the LASUser and then
 * calls the task's sendSave to continue. An error completes the task's callback with the exception
 * instead.
 */
package unnamed;

import as.leap.LASUser;
import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class UserUpdateResponseListener
    implements Response.Listener {

    final SingleSaveTask task;
    final ApiRequest request;
    final LASUser user;

    UserUpdateResponseListener ( SingleSaveTask task, ApiRequest request, LASUser user ) {
        this.task = task;
        this.request = request;
        this.user = user;
    }

    @Override
    public void onResponse ( Object response ) {
        handleResponse( ( JSONObject ) response );
    }

    public void handleResponse ( JSONObject data ) {
        try {
            // Throws on an error reply, so the user is left unchanged and sendSave is
            // skipped.
            request.handleResponse( data );

            // The server's fields are applied to the user before sendSave runs.
            user.applyServerData( request.getResponse() );

            task.sendSave();

        } catch ( LASException e ) {
            // Completion uses task.request, not the request field passed to the constructor.
            task.complete( task.callback, null, e, task.request );
        }
    }
}
