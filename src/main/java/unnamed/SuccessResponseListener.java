/*
 * Volley listener that completes its SuccessCheckTask with a null result when the reply says
 * success is true, and with an exception otherwise.
 */
package unnamed;

import as.leap.exception.LASException;
import as.leap.exception.LASUndefinedException;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class SuccessResponseListener
    implements Response.Listener {

    final SuccessCheckTask task;

    SuccessResponseListener ( SuccessCheckTask task ) {
        this.task = task;
    }

    @Override
    public void onResponse ( Object response ) {
        handleResponse( ( JSONObject ) response );
    }

    public void handleResponse ( JSONObject data ) {
        try {
            task.request.handleResponse( data );

            // A missing flag and a false flag both count as failure. A value that getBoolean
            // cannot read as a boolean throws JSONException, which is wrapped below.
            if ( data.has( "success" ) && data.getBoolean( "success" ) )
                task.complete(
                    task.callback, null, null, task.request
                );
            else
                throw new LASUndefinedException();
        } catch ( LASException e ) {
            // Catches errors from request.handleResponse as well as the LASUndefinedException
            // thrown above.
            task.complete( task.callback, null, e, task.request );
        } catch ( JSONException e ) {
            task.complete( task.callback, null, new LASException( e ), task.request );
        }
    }
}
