/*
 * Sends a delete request for a list of private files; PrivateFileDeleteListener uses this task's
 * files, request and callback to mark deletions and report the outcome.
 */
package unnamed;

import as.leap.LASPrivateFile;
import as.leap.callback.LASCallback;

import java.util.List;

class PrivateFileDeleteTask extends BaseTask {

    ApiRequest request;

    LASCallback<Integer> callback;

    List<LASPrivateFile> files;

    PrivateFileDeleteTask(List<LASPrivateFile> files, ApiRequest request, LASCallback<Integer> callback) {
        super();
        this.request=request;
        this.callback=callback;
        this.files=files;
    }

    @Override
    public void execute() {
        PrivateFileDeleteListener l = new PrivateFileDeleteListener(this);
        requestObject(request, l, callback);
    }
}
