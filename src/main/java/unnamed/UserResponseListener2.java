package unnamed;

import as.leap.LASUser;
import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Applies a user update reply: parses it, copies the data into the user, then notifies the update
 * task.
 */
class UserResponseListener2
    implements Response.Listener {

    final SingleSaveTask request;
    final ApiRequest response;
    final LASUser user;

    UserResponseListener2 ( SingleSaveTask request, ApiRequest response, LASUser user ) {
        this.request = request;
        this.response = response;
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
            response.handleResponse( data );

            user.applyServerData( response.getResponse() );

            request.sendSave();

        } catch ( LASException e ) {
            request.complete( request.callback, null, e, request.request );
        }
    }
}
