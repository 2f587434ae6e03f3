/*
 * Response listener for JsonRequestTask that completes the task without error only when the body
 * carries a true success flag. The request processes the body first; a missing flag and any
 * LASException become the error passed to complete.
 */
package unnamed;

import as.leap.exception.LASException;
import as.leap.exception.LASUndefinedException;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class JsonResponseListener implements Response.Listener {

  final JsonRequestTask task;

  JsonResponseListener(JsonRequestTask task) {
    this.task = task;
  }

  @Override
  public void onResponse(Object response) {
    handleResponse((JSONObject) response);
  }

  public void handleResponse(JSONObject response) {
        /* Read successfully responsed json */
    try {
      this.task.request.handleResponse(response);
      if (!response.has("success")) {
        throw new LASUndefinedException();
      }

      // getBoolean throws JSONException when the value is not a boolean, which the catch below
      // wraps in LASException.
      boolean success = response.getBoolean("success");
      // When success is false, it is reported as an undefined error.
      if (success) {
        task.complete(task.callback, null, null, task.request);
      } else {
        throw new LASUndefinedException();
      }
    } catch (LASException e) {
      task.complete(task.callback, null, e, task.request);
    } catch (JSONException e) {
      task.complete(task.callback, null, new LASException(e), task.request);
    }

  }
}
