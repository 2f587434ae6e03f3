/*
 * Task that sends its ApiRequest through requestObject, with an ObjectResponseListener built on
 * this task handling the reply and the callback receiving the outcome.
 */
package unnamed;

import as.leap.LASPrivateFile;
import as.leap.callback.LASCallback;

class PrivateFileInfoTask extends BaseTask {
    LASPrivateFile file;
    ApiRequest request;
    LASCallback callback;

    PrivateFileInfoTask ( LASPrivateFile file, ApiRequest request, LASCallback callback ) {
        this.file = file;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute () {
        requestObject(
                request, new ObjectResponseListener( this ), callback );
    }
}
