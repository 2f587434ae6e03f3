package unnamed;

import as.leap.LASESQuery;
import as.leap.LASLog;
import as.leap.LASObject;
import as.leap.callback.LASCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ESQueryTask<T extends LASObject> extends BaseTask {
    private static final String tag = ESQueryTask.class.getName();

    private LASESQuery<T> query;
    ApiRequest request;
    LASCallback<List<T>> callback;

    ESQueryTask(LASESQuery<T> query, ApiRequest request, LASCallback<List<T>> callback) {
        this.query = query;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute() {
        runQuery(query, callback, request, true);
    }

    /**
     * Parses the hits of a query result
     *
     * @param query    query whose class names are used to create the objects
     * @param hits     object's json list
     * @return result object list, or null if hits is null
     * @throws JSONException if jsonObject could not be parsed into LASObject
     */
    List<T> parseResults(LASESQuery<T> query, JSONArray hits) throws JSONException {
        List<T> objects;
        // A null hits array returns null, not an empty list; an empty array returns an empty list.
        if (hits == null) {
            LASLog.androidLogger.debug(tag, "no result found in response");
            objects = null;
        } else {
            objects = new ArrayList<T>();
            int size = hits.length();
            for (int i = 0; i < size; i++) {
                JSONObject hit = hits.getJSONObject(i);
                // Each hit becomes a new object of the query's joined class names, filled from its
                // "doc" field.
                LASObject object = LASObject.create(query.joinClassNames());
                // The object is marked clean before the server data is merged in.
                object.setDirty(false);
                object.mergeFromJson(hit.getJSONObject("doc"), true);
                // The cast is unchecked; the element type depends on the class names.
                objects.add((T) object);
            }
        }
        return objects;
    }

    /**
     * Executes a LASESQuery request
     *
     * @param query           query to run
     * @param callback        nullable
     * @param shouldClearCacheForError whether the query's stored body is cleared when the request fails
     */
    private void runQuery(final LASESQuery<T> query, final LASCallback<List<T>> callback, ApiRequest request, final boolean shouldClearCacheForError) {
        // Both listeners share the clear flag, so the success and failure paths treat the stored
        // body the same way.
        send(request,
                new QueryResponseListener(this, request, shouldClearCacheForError, query, callback),
                new QueryErrorListener(this, shouldClearCacheForError, query));
    }
}
