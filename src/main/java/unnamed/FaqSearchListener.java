/*
 * Volley listener that turns a FAQ search reply into a list of items and hands that list, or an
 * error, to the task's callback through task.complete.
 */
package unnamed;

import as.leap.LASFaqItem;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class FaqSearchListener implements Response.Listener {
    final FaqSearchTask task;

    FaqSearchListener(FaqSearchTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject data) {
        try {
            // The request reads the reply first. A LASException thrown here skips parsing and
            // takes the error path.
            task.request.handleResponse(data);

            JSONObject inner = task.request.getResponse();
            JSONArray hits = inner.optJSONArray("hits");

            // A missing or empty hits array is reported as not found rather than as an empty list.
            if (hits == null || hits.length() == 0)
                throw LASExceptionHandler.notFound();

            List<LASFaqItem> result =
                    task.parseFaqItems(hits);

            task.complete(
                    task.callback, result, null, task.request);
        } catch (LASException e) {
            // Catches errors from handleResponse, the not-found case and JSON failures raised by
            // parseFaqItems.
            task.complete(
                    task.callback, null, e, task.request);
        }
    }
}
