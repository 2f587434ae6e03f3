/*
 * Reads the results array from the handled JSON object reply and parses it into parameter objects
 * through the ParamListTask. It then stores them with LASParam.saveCurrentParams and completes the
 * task with the list.
 */
package unnamed;

import as.leap.LASParam;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ParamListListener implements Response.Listener<JSONObject> {

    final ParamListTask task;


    ParamListListener(final ParamListTask task) {
        this.task = task;
    }


    @Override
    public void onResponse(JSONObject response) {
        deliver(response);
    }

    public void deliver(JSONObject response) {
        try {
            this.task.session.handleResponse(response);
            // optJSONArray returns null when results is absent or not an array.
            JSONArray array = this.task.session.getResponse().optJSONArray("results");
            // A missing or empty results array is a not-found error, so nothing is saved and the
            // callback gets the error.
            if (array == null || array.length() == 0) {
                throw LASExceptionHandler.notFound("LASParam");
            }
            List result = this.task.parseParams(array);
            LASParam.saveCurrentParams(result);
            this.task.complete(this.task.callback, result, null, this.task.session);
        } catch (LASException e) {
            this.task.complete(this.task.callback, null, e, this.task.session);
        }
    }


}
