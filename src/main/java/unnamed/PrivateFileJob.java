/*
 * Runs a private file download on the executor thread and posts its result to the main thread
 * unless the task was cancelled. downloadRemoteFile returns null only on cancel paths, and
 * cancelled is only ever set to true, so a null result is never posted.
 */
package unnamed;

import android.support.v4.util.Pair;

import as.leap.LASConfig;
import as.leap.exception.LASException;

class PrivateFileJob implements Runnable {

    final PrivateFileDownloadTask task;

    /* package */ PrivateFileJob(PrivateFileDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Pair<String, LASException> result = task.downloadRemoteFile();
        if (!task.isCancelled()) {
            LASConfig.mainHandler.post(new PrivateFileResultPoster(this, result));
        }
    }
}
