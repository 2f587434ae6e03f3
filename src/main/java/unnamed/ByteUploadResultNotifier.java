/*
 * Runnable posted to the main handler that finishes a byte upload by passing the task's callback,
 * request and any error to complete.
 */
package unnamed;

import as.leap.exception.LASException;

class ByteUploadResultNotifier implements Runnable {

  final ByteUploadRunnable runner;
  final LASException error;

  ByteUploadResultNotifier(ByteUploadRunnable runner, LASException error) {
    this.runner = runner;
    this.error = error;
  }

  @Override
  public void run() {
    runner.upload.complete(runner.upload.callback, null, error, runner.upload.request);
  }
}
