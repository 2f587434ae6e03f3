/*
 * Sends its request through requestObject with a CountResponseListener built on this task; the
 * callback expects an Integer result.
 */
package unnamed;

import as.leap.callback.LASCallback;

class RequestCallbackTask extends BaseTask {

    ApiRequest request;
    LASCallback<Integer> callback;

    /* package */ RequestCallbackTask(ApiRequest request, LASCallback<Integer> callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute() {
        requestObject(request, new CountResponseListener(this), callback);
    }
}
