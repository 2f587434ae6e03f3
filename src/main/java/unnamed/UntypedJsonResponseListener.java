/*
 * Response listener for UntypedJsonRequestTask that lets the request process the body, then
 * completes the task.
 */
package unnamed;

import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.exception.LASUndefinedException;
import com.android.volley.Response;

import org.json.JSONObject;

class UntypedJsonResponseListener implements Response.Listener {

  final UntypedJsonRequestTask task;

  UntypedJsonResponseListener(UntypedJsonRequestTask task) {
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
      // An explicit false success flag gives the unknown error; any other body, including a true
      // flag, reaches the undefined exception below, so complete here always receives an error.
      if (response.has("success") && response.optBoolean("success") == false) {
        throw LASExceptionHandler.unKnownError();
      }
      throw new LASUndefinedException();
    } catch (LASException e) {
      task.complete(task.callback, null, e, task.request);
    }
  }
}
