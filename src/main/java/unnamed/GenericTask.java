/*
 * Sends the request as a JSON object request; GenericListener checks the reply for a true success
 * flag.
 */
package unnamed;

import as.leap.callback.LASCallback;

class GenericTask<T> extends BaseTask {
    ApiRequest session;
    LASCallback<T> callback;

    GenericTask(ApiRequest session, LASCallback<T> callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void execute() {
        requestObject(this.session, new GenericListener(this), this.callback);
    }
}
