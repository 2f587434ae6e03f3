/*
 * Downloads a file's bytes and hands them to a callback, preferring local copies. execute first
 * tries the cache file and then the persistent file. Only when both are missing or empty does it
 * start an AsyncTask, which fetches the URL on a background thread, writes the body to the cache
 * file while buffering it in memory, and returns a pair tagged "result" (bytes) or "e"
 * (LASException). Back on the UI thread, onDownloadResult stores the bytes on the file and
 * completes the callback. The cancelled flag is checked before connecting, between reads and
 * before delivering.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Pair;

import as.leap.LASFile;
import as.leap.LASFileManager;
import as.leap.callback.LASCallback;
import as.leap.callback.ProgressCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.exception.LASServerException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

    class FileDownloadTask extends BaseTask {

        private LASFile file;
        private LASCallback<byte[]> callback;
        private ProgressCallback progressCallback;
        private String fileKey;
        /**
         * Volatile because prepare sets it on the calling thread and the AsyncTask's background
         * thread reads it.
         */
        private volatile boolean cancelled;

        /* package */ FileDownloadTask(LASFile file, LASCallback<byte[]> callback, ProgressCallback progressCallback) {
            this.file = file;
            this.callback = callback;
            this.progressCallback = progressCallback;
            // The key from LASFileManager is stored on the file as its request id, and the same
            // key unregisters this task when the download ends.
            this.fileKey = LASFileManager.addTask(this);
            this.file.setRequestId(fileKey);
        }

        @Override
        public void execute(){
            // Cached bytes complete the callback at once, with no network request.
            byte[] cachedData = readCachedBytes();
            if (cachedData != null) {
                complete(callback, cachedData, null, null);
                return;
            }

            new UrlFetchTask(file.getUrl()).execute();
        }

        @Override
        public void prepare() {
            // Sets the cancel flag, after which downloadFromUrl stops at its next check and no
            // callback is delivered.
            cancelled = true;
        }

        private boolean isCancelled() {
            return cancelled;
        }

        /**
         * An empty file counts as missing, so zero-length cache and persistent files both lead to
         * a network download.
         */
        private byte[] readCachedBytes() {
            byte[] data = file.getCacheFile().tryReadBytes();
            if (data == null || data.length <= 0) {
                data = file.getPersistentFile().tryReadBytes();
                if (data == null || data.length <= 0) {
                    return null;
                }
            }

            return data;
        }

        private Pair<String, Object> downloadFromUrl(String url) {
            Pair<String, Object> result = null;
            HttpURLConnection connection = null;
            // A task already cancelled returns null before the try, so nothing is opened and the
            // finally block below does not run.
            if (isCancelled())
                return result;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int read = 0;
            byte[] buff = new byte[4096];
            InputStream is = null;
            FileOutputStream fos = null;
            File distFile = null;
            try {
                URL urlObj = new URL(url.startsWith("http:") || url.startsWith("https:") ? url : "http://" + url);
                connection = (HttpURLConnection)urlObj.openConnection();
                connection.connect();
                connection.setConnectTimeout(15000); // in millisecond

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // getContentLength gives -1 when the server sends no length; then no progress
                    // is reported, though the body is still read.
                    int total = connection.getContentLength();
                    float totalEx = total;
                    long current = 0;
                    is = connection.getInputStream();
                    distFile = file.getCacheFile().getFile();
                    fos = new FileOutputStream(distFile);
                    while ((read=is.read(buff)) > 0) {
                        // A cancel during the read returns null. The finally block still runs: it
                        // closes the streams and, because the result is null, deletes the partly
                        // written cache file.
                        if (isCancelled()) {
                            is.close();
                            return null;
                        }

                        current += read;
                        // Example: with a length of 10000, reads totalling 4096 bytes give
                        // (int)(4096 * 100 / 10000) = 40.
                        int percentage = (int)(total > 0 ? (current * 100.0f / totalEx) : 0);
                        if (total > 0 && progressCallback != null) {
                            progressCallback.internalDone(percentage, null);
                        }

                        baos.write(buff, 0, read);
                        fos.write(buff, 0, read);
                    }

                    // The whole body is kept in memory as well as in the cache file, so the
                    // callback gets the bytes without rereading the file.
                    result = new Pair<String, Object>("result", baos.toByteArray());
                } else {
                    LASException error = new LASException(connection.getResponseCode(), connection.getResponseMessage());
                    result = new Pair<String, Object>("e", error);
                }
            } catch (SocketTimeoutException ex) {
                result = new Pair<String, Object>("e", LASExceptionHandler.timeoutError());
            } catch (IOException ex) {
                result = new Pair<String, Object>("e", new LASServerException(ex));
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ignore) {
                }
                // The cache file survives only a successful download. An HTTP error, an I/O
                // failure or a cancel removes whatever was written.
                if (distFile != null && (result == null || !"result".equals(result.first))) {
                    distFile.delete();
                }

                if (connection != null) {
                    connection.disconnect();
                }

                // Runs on every exit from the try, success or failure, so the task is unregistered
                // after each download attempt that got past the first cancel check.
                LASFileManager.removeTask(fileKey);
            }

            return result;
        }

        class UrlFetchTask extends AsyncTask<Void, Object, Pair<String, Object>> {

            private String url;

            public UrlFetchTask(String url) {
                this.url = url;
            }

            @Override
            protected Pair<String, Object> doInBackground(Void... voids) {
                return downloadFromUrl(url);
            }

            @Override
            protected void onPostExecute(Pair<String, Object> result) {
                onDownloadResult(result);
            }

            protected void onDownloadResult(Pair<String, Object> result) {
                // A cancelled task delivers nothing. This check also comes before result is read,
                // since a cancelled download hands back null.
                if (FileDownloadTask.this.isCancelled())
                    return;

                // An "e" result completes the callback with the error. Otherwise the bytes are
                // first stored on the file and then delivered.
                if ("e".equals(result.first)) {
                    complete(callback, null, (LASException)result.second, null);
                } else {
                    file.setData((byte[])result.second);
                    complete(callback, (byte[])result.second, null, null);
                }
            }
        }
    }
