/*
 * Sends a private-file completion request and hands the JSON reply to
 * PrivateFileCompletionListener, which reads this task's request and callback directly; request
 * failures reach the callback through fail.
 */
package unnamed;

import as.leap.LASPrivateFile;
import as.leap.callback.LASCallback;

import java.util.List;

import org.json.JSONArray;

class PrivateFileCompletionTask extends BaseTask {

    ApiRequest request;

    /**
     * Receives the completed paths array on partial success, or null.
     */
    LASCallback<JSONArray> callback;

    private List<LASPrivateFile> files;

    private List<LASPrivateFile> pendingFiles;

    PrivateFileCompletionTask(List<LASPrivateFile> files, List<LASPrivateFile> pendingFiles, ApiRequest request, LASCallback<JSONArray> callback) {
        super();
        this.request=request;
        this.callback=callback;
        this.files=files;
        this.pendingFiles=pendingFiles;
    }

    @Override
    public void execute() {
        PrivateFileCompletionListener l = new PrivateFileCompletionListener(this);
        requestObject(request, l, callback);
    }
}
