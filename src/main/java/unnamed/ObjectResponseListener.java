/*
 * Completes a private file info request. After the request has checked the response, the stored
 * response is parsed into the owner's file, and that same file object is passed to the callback. A
 * LASException raised in the try completes the callback with the error and a null file instead.
 */
package unnamed;

import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class ObjectResponseListener implements Response.Listener {

    final PrivateFileInfoTask owner;

    /* package */ ObjectResponseListener(PrivateFileInfoTask owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object response) {
        processResponse((JSONObject)response);
    }

    public void processResponse(JSONObject json) {
        try {
            owner.request.handleResponse(json);
            owner.file.parseDirectoryListing(owner.request.getResponse());
            owner.complete(owner.callback, owner.file, null, owner.request);
        } catch (LASException ex) {
            owner.complete(owner.callback, null, ex, owner.request);
        }
    }
}
