/*
 * Downloads a private file, decrypts it into a local file and reports the local path. execute
 * queues a PrivateFileJob on a shared thread pool. The job calls downloadRemoteFile, which sends
 * the request with session headers and turns an error stream into a LASServerException. Without an
 * error stream it picks the local file, decrypts the body into it while DecryptProgressCallback
 * reports progress, and records the content type. prepare cancels by setting the flag checked
 * between steps and disconnecting the current connection. The task registers with
 * LASPrivateFileManager on construction and unregisters on each exit of downloadRemoteFile.
 */
package unnamed;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import as.leap.LASCryptor;
import as.leap.LASPrivateFile;
import as.leap.LASPrivateFileManager;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

    class PrivateFileDownloadTask extends BaseTask {

        /**
         * Static, so all instances share three threads: at most three private downloads run at
         * once, and the rest wait in the queue.
         */
        private static final ExecutorService executor = Executors.newFixedThreadPool(3);

        ApiRequest request;
        LASPrivateFile remoteFile;
        LASCallback<String> callback;
        ProgressCallback progressCallback;

        private String taskKey;
        private String localDir;
        private String localPath;
        private volatile boolean cancelled;
        /**
         * Volatile because the worker writes it while prepare, on another thread, reads it to
         * disconnect.
         */
        private volatile HttpURLConnection connection;

        /* package */ PrivateFileDownloadTask(ApiRequest request, LASPrivateFile remoteFile, String localDir, String localPath, LASCallback<String> callback, ProgressCallback progressCallback) {
            this.request = request;
            this.remoteFile = remoteFile;
            this.localDir = localDir;
            this.callback = callback;
            this.progressCallback = progressCallback;
            taskKey = LASPrivateFileManager.registerTask(this);
            this.remoteFile.setTaskId(taskKey);
            this.localPath = localPath;
        }

        @Override
        public void execute(){
            executor.execute(new PrivateFileJob(this));
        }

        @Override
        public void prepare() {
            cancelled = true;
            // Reading the field once keeps the null check and the disconnect on the same
            // connection, even if the worker replaces it meanwhile.
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }

        final boolean isCancelled() {
            return cancelled;
        }

        /**
         * Resolves childPath against baseDir and throws IOException unless the canonical result is
         * baseDir itself or lies under it. Example: base /data/files with child ../x gives
         * /data/x, which fails. The trailing separator in the prefix keeps /data/files2/a from
         * passing as inside /data/files.
         */
        private static File resolveInside(File baseDir, String childPath) throws IOException {
            File target = new File(baseDir, childPath);
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
                throw new IOException("Remote path is outside the local directory: " + childPath);
            }
            return target;
        }

        final Pair<String, LASException> downloadRemoteFile() {
            Pair<String, LASException> result = null;

            // A task cancelled before starting unregisters here, because this return comes before
            // the try and its finally block.
            if (isCancelled()) {
                LASPrivateFileManager.unregisterTask(taskKey);
                return result;
            }

            OutputStream outputStream = null;
            try {
                URL url = new URL(request.buildUrl());
                connection = (HttpURLConnection)url.openConnection();
                connection.setConnectTimeout(15000); // in millisecond

                // set headers
                Map<String, String> headers = request.addSessionHeader(null);
                // Each header from the request's session header map becomes a request property
                // before the status is read.
                for(Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }

                // check error, once the status is fetched: before it the error stream is null
                connection.getResponseCode();
                InputStream err = connection.getErrorStream();
                if (err != null) {
                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream errorBuf = new ByteArrayOutputStream();
                    int length = 0;
                    while ((length=err.read(buffer)) > 0) {
                        // A cancel while the error body is read returns null, and the finally
                        // block still disconnects and unregisters.
                        if (isCancelled()) {
                            LASPrivateFileManager.unregisterTask(taskKey);
                            return result;
                        }

                        errorBuf.write(buffer, 0, length);
                    }

                    if (isCancelled()) {
                        LASPrivateFileManager.unregisterTask(taskKey);
                        return result;
                    }

                    // The error body text becomes the API error, tagged with the HTTP status.
                    LASServerException ex = LASExceptionHandler.apiError(errorBuf.toString());
                    ex.setHttpStatusCode(connection.getResponseCode());
                    return new Pair<String, LASException>(null, ex);
                }

                // read and save response
                InputStream is = connection.getInputStream();
                File distFile = null;
                // An explicit localPath is used as given, without the directory check and without
                // creating parent folders. The remote path decides the location only when
                // localPath is null.
                if (localPath != null) {
                    distFile = new File(localPath);
                } else {
                    // without a local dir the private file root is used
                    if (localDir == null) {
                        File rootDir = LASPrivateFile.getFileRoot().getFile();
                        // Missing parent folders are created as well.
                        distFile = resolveInside(rootDir, remoteFile.getRemotePath());
                        File rootParent = distFile.getParentFile();
                        // getParentFile returns null for a path with no parent, hence the check
                        // before mkdirs.
                        if (rootParent != null && !rootParent.exists()) {
                            rootParent.mkdirs();
                        }
                    } else {
                        distFile = resolveInside(new File(localDir), remoteFile.getRemotePath());
                        File parent = distFile.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                    }
                }

                // Defaults to 0 when the header is missing or not a number.
                int contentLength = connection.getHeaderFieldInt("Content-Length", 0);
                outputStream = new FileOutputStream(distFile);

                // The body is decrypted straight into the output file. The progress callback
                // forwards percentages and returns false once the task is cancelled.
                LASCryptor.INSTANCE.decryptStream(is, outputStream, contentLength, new DecryptProgressCallback(this));

                // get content type
                String contentType = connection.getHeaderField("Content-Type");

                // The path is set before the content type is read, so a missing or empty
                // Content-Type still yields a successful result.
                result = new Pair<String, LASException>(distFile.getAbsolutePath(), null);

                // set content type
                if (!TextUtils.isEmpty(contentType)) {
                    remoteFile.setContentType(contentType);
                }
            } catch (SocketTimeoutException ex) {
                // Timeouts are caught before the general case because SocketTimeoutException is an
                // IOException; other I/O errors become a LASServerException.
                result = new Pair<String, LASException>(null, LASExceptionHandler.timeoutError());
            } catch (IOException ex) {
                result = new Pair<String, LASException>(null, new LASServerException(ex));
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException ignore) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
                LASPrivateFileManager.unregisterTask(taskKey);
            }

            return result;
        }
    }
