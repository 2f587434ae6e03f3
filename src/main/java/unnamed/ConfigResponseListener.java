/*
 * Completes a file delete once the server replies. The response goes to the parent task's session,
 * then the file is marked deleted from it, and the callback completes with no result. A
 * LASException from either step completes the callback with that error instead, so markDeleted
 * runs only after handleResponse succeeds.
 */
package unnamed;

import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class ConfigResponseListener implements Response.Listener {

    final FileDeleteTask parent;

    /* package */ ConfigResponseListener(FileDeleteTask parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(Object response) {
        processResponse((JSONObject)response);
    }

    public void processResponse(JSONObject json) {
        try {
            parent.session.handleResponse(json);
            parent.file.markDeleted(json);
            parent.complete(parent.callback, null, null, parent.session);
        } catch (LASException ex) {
            parent.complete(parent.callback, null, ex, parent.session);
        }
    }
}
