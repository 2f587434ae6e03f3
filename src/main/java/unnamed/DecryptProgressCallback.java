/*
 * Relays decryption progress to a private file download's progress callback. Once the task has
 * been cancelled it reports nothing and returns false. Otherwise it passes the percentage on and
 * returns true.
 */
package unnamed;

import as.leap.LASCryptor;

class DecryptProgressCallback extends LASCryptor.CryptorProgressCallback {

    final PrivateFileDownloadTask task;

    /* package */ DecryptProgressCallback(PrivateFileDownloadTask task) {
        this.task = task;
    }

    @Override
    public boolean onProgress(int percentage) {
        if (task.isCancelled()) {
            return false;
        }

        if (task.progressCallback != null) {
            task.progressCallback.internalDone(percentage, null);
        }
        return true;
    }
}
