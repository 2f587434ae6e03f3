/*
 * Delivers a private file download result on the main thread. A non-null exception completes the
 * callback with the error. Otherwise the path is stored on the remote file as its local path
 * before the callback receives it.
 */
package unnamed;

import android.support.v4.util.Pair;

import as.leap.exception.LASException;

class PrivateFileResultPoster implements Runnable {

    final PrivateFileJob runner;
    final Pair<String, LASException> result;

    /* package */ PrivateFileResultPoster(PrivateFileJob runner, Pair<String, LASException> result) {
        this.runner = runner;
        this.result = result;
    }

    @Override
    public void run() {
        if (result.second != null) {
            runner.task.complete(runner.task.callback, null, result.second, null);
        } else {
            runner.task.remoteFile.setLocalPath(result.first);
            runner.task.complete(runner.task.callback, result.first, null, null);
        }
    }
}
