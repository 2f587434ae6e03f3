/*
 * Sends one request to sync a list of objects and hands the array reply to BatchSyncListener,
 * which reads objects and callback from this task; request errors reach the callback through fail.
 */
package unnamed;

import as.leap.LASObject;
import as.leap.callback.LASCallback;

import java.util.List;

class BatchSyncTask<T extends LASObject> extends BaseTask {

    List<T> objects;

    private ApiRequest request;

    LASCallback<Integer> callback;


    BatchSyncTask(List<T> objects, ApiRequest request, LASCallback<Integer> callback) {
        super();
        this.objects = objects;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute() {
        BatchSyncListener l = new BatchSyncListener(this);
        requestArray(request, l, callback);
    }
}
