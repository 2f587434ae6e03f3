/*
 * Pool-thread job that runs a byte upload and posts its outcome to the main handler only if the
 * task was not cancelled meanwhile.
 */
package unnamed;

import as.leap.LASConfig;
import as.leap.exception.LASException;

class ByteUploadRunnable implements Runnable {

  final ByteUploadTask upload;

  ByteUploadRunnable(ByteUploadTask upload) {
    this.upload = upload;
  }

  @Override
  public void run() {
    final LASException error = upload.performUpload();
    if (!upload.isCancelled()) {
      LASConfig.mainHandler.post(new ByteUploadResultNotifier(this, error));
    }
  }
}
