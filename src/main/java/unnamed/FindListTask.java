/*
 * Task that sends an ApiRequest for a list of objects of one class and hands the reply to
 * FindResponseListener. That listener calls parseObjects to turn the results array into LASObjects
 * of className before completing the callback.
 */
package unnamed;

import as.leap.LASObject;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FindListTask<T extends LASObject> extends BaseTask {
    private String className;
    ApiRequest request;
    LASCallback<List<T>> callback;

    FindListTask(String className, ApiRequest request, LASCallback<List<T>> callback) {
        this.className = className;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute() {
        requestObject(request, new FindResponseListener(this), callback);
    }

    /** Parses a JSONObject list into LASObject list; a null list is reported as not found */
    List<T> parseObjects(JSONArray results) throws LASException {
        // A null array is reported as not found, while an empty array yields an empty list.
        if (results == null) {
            throw LASExceptionHandler.notFound();
        }
        List<T> objects = new ArrayList<T>();
        int size = results.length();
        for (int i = 0; i < size; i++) {
            try {
                // Each element becomes a new object of className with its fields replaced from the
                // JSON. A JSONException on any element discards the whole list and throws
                // parseJsonError.
                JSONObject result = results.getJSONObject(i);
                LASObject o = LASObject.create(className);
                o.replaceFromJson(result);
                objects.add((T) o);
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }
        }
        return objects;
    }
}
