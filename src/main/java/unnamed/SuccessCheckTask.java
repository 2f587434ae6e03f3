/*
 * Task for calls whose reply only signals success. SuccessResponseListener checks the success flag
 * and completes the callback without a value.
 */
package unnamed;

import as.leap.callback.LASCallback;

class SuccessCheckTask extends BaseTask {

    ApiRequest request;
    LASCallback callback;

    SuccessCheckTask ( ApiRequest request, LASCallback callback ) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute () {
        requestObject(
            request, new SuccessResponseListener( this ), callback
        );
    }
}
