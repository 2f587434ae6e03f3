/*
 * Sends a file statistics request through requestObject, and FileStatsResponseListener turns the
 * reply into a (count, capacity) pair; the callback goes both to requestObject and, through this
 * task, to the listener.
 */
package unnamed;

import android.support.v4.util.Pair;

import as.leap.callback.LASCallback;

class FileStatsTask extends BaseTask {

    ApiRequest request;
    LASCallback<Pair<Integer, Long>> callback;

    /* package */ FileStatsTask(ApiRequest request, LASCallback<Pair<Integer, Long>> callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute() {
        requestObject(request, new FileStatsResponseListener(this), callback);
    }

}
