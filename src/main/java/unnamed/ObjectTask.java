/*
 * Sends the request as a JSON object request; ObjectListener decodes the reply and passes it to
 * the callback.
 */
package unnamed;

import as.leap.callback.LASCallback;

class ObjectTask<T> extends BaseTask {
    ApiRequest session;
    LASCallback<T> callback;

    ObjectTask(ApiRequest session, LASCallback<T> callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void execute() {
        requestObject(this.session, new ObjectListener(this), this.callback);
    }
}
