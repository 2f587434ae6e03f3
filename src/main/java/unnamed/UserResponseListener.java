/*
 * Applies a user request's response to the task's user. After handleResponse checks the reply, a
 * master key derived from the cryptor's root key is added to the response under "masterKey" when a
 * root key is present. The user then parses the response, and the callback completes with no
 * result, since the user is updated in place. A LASException completes the callback with the
 * error, and a JSONException from adding the key is rethrown as a RuntimeException.
 */
package unnamed;

import as.leap.LASCryptor;
import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class UserResponseListener implements Response.Listener {

    final UserRequestTask task;

    /* package */ UserResponseListener(UserRequestTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Object response) {
        processResponse((JSONObject)response);
    }

    public void processResponse(JSONObject json) {
        try {
            task.request.handleResponse(json);

            JSONObject myJson = task.request.getResponse();
            // The key is added before parseFromJson, so the user reads it in the same pass as the
            // server fields.
            if (LASCryptor.INSTANCE.hasRootKey()) {
                String rootKey = LASCryptor.INSTANCE.getRootKey();
                String masterKey = LASCryptor.INSTANCE.createLocalFileMasterKey(rootKey);
                myJson.put("masterKey", masterKey);
            }

            task.user.parseFromJson(myJson);
            task.complete(task.callback, null, null, task.request);

        } catch (LASException ex) {
            task.complete(task.callback, null, ex, task.request);
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }
}
