package unnamed;

import as.leap.LASESQuery;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class QueryErrorListener implements Response.ErrorListener {
    final ESQueryTask task;
    final boolean clearCacheOnError;
    final LASESQuery query;

    QueryErrorListener(ESQueryTask task, boolean clearCacheOnError, LASESQuery query) {
        this.task = task;
        this.clearCacheOnError = clearCacheOnError;
        this.query = query;
    }

    /**
     * Clears the query's stored body if requested and reports the error to the task's callback
     *
     * @param error volley's VolleyError
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Clearing comes before fail, so the callback sees the query with no stored body.
        if (clearCacheOnError) {
            query.applyQueryBody(null);
        }
        ((ESQueryTask) task).fail(task.callback, error);
    }
}
