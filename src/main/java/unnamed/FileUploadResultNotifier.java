/*
 * Main-thread runnable that ends a file upload by calling complete with the task's callback,
 * request and any error.
 */
package unnamed;

import as.leap.exception.LASException;

class FileUploadResultNotifier implements Runnable {

  final FileUploadRunnable runner;
  final LASException error;

  FileUploadResultNotifier(FileUploadRunnable runner, LASException error) {
    this.runner = runner;
    this.error = error;
  }

  @Override
  public void run() {
    runner.task.complete(runner.task.callback, null, error, runner.task.request);
  }
}
