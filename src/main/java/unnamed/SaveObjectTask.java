/*
 * Task that sends the save request for one LASObject. SaveResponseListener then overwrites that
 * same object from the server reply and passes it to the callback.
 */
package unnamed;

import as.leap.LASObject;
import as.leap.callback.LASCallback;

class SaveObjectTask<T extends LASObject> extends BaseTask {
    T object;
    ApiRequest request;
    LASCallback<T> callback;

    SaveObjectTask(T object, ApiRequest request, LASCallback<T> callback) {
        this.object = object;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute() {
        requestObject(request, new SaveResponseListener(this), callback);
    }
}
