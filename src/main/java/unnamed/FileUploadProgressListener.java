/*
 * Progress hook for file encryption that forwards each percent to the task's progress callback and
 * returns false once the task is cancelled.
 */
package unnamed;

import as.leap.LASCryptor;

class FileUploadProgressListener extends LASCryptor.CryptorProgressCallback {

  final FileUploadTask task;

  FileUploadProgressListener(FileUploadTask task) {
    this.task = task;
  }

  @Override
  public boolean onProgress(int progress) {
    if (task.isCancelled()) {
      return false;
    }
    if (task.progressCallback != null) {
      task.progressCallback.internalDone(progress, null);
    }
    return true;
  }
}
