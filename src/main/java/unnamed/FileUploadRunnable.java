/*
 * Pool-thread job that runs a file upload and posts its outcome to the main handler only if the
 * task was not cancelled.
 */
package unnamed;

import as.leap.LASConfig;
import as.leap.exception.LASException;

class FileUploadRunnable implements Runnable {

  final FileUploadTask task;

  FileUploadRunnable(FileUploadTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    final LASException error = task.performUpload();
    if (!task.isCancelled()) {
      LASConfig.mainHandler.post(new FileUploadResultNotifier(this, error));
    }
  }
}
