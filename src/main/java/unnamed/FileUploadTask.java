/*
 * Uploads a local file with an HTTP PUT, encrypting it on the fly through LASCryptor, on a shared
 * pool of three threads. The file's stored hash, or an MD5 computed from the file when none is
 * stored, is added to the URL as a hash parameter and saved on the file after a successful upload.
 * The constructor registers the task with LASPrivateFileManager; performUpload unregisters it on
 * every exit and closes its streams and connection. prepare sets the volatile cancelled flag and
 * disconnects the current connection; performUpload, the progress listener and FileUploadRunnable
 * all check that flag.
 */
package unnamed;

import android.text.TextUtils;

import as.leap.LASCryptor;
import as.leap.LASPrivateFile;
import as.leap.LASPrivateFileManager;
import as.leap.callback.LASCallback;
import as.leap.callback.ProgressCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.exception.LASServerException;
import org.cryptonode.jncryptor.CryptorException;
import as.leap.utils.Md5;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

class FileUploadTask extends BaseTask {

  /**
   * Shared by every instance, so at most three file uploads run at once.
   */
  private static final ExecutorService executor = Executors.newFixedThreadPool(3);

  private volatile boolean cancelled;

  /*uploading data*/
  private LASPrivateFile file;
  private int timeout;
  ApiRequest request;
  LASCallback<JSONObject> callback;
  ProgressCallback progressCallback;
  /**
   * Volatile so prepare, on another thread, sees the connection the worker opened.
   */
  private volatile HttpURLConnection connection;
  private String uploadToken;

  FileUploadTask(LASPrivateFile file, int timeout, ApiRequest request,
                 LASCallback<JSONObject> callback, ProgressCallback progressCallback) {
    this.file = file;
    this.timeout = timeout;
    this.request = request;

    this.callback = callback;
    this.progressCallback = progressCallback;

    uploadToken = LASPrivateFileManager.registerTask(this);
    this.file.setTaskId(uploadToken);
  }

  @Override
  public void execute() {
    executor.execute(new FileUploadRunnable(this));
  }

  @Override
  public void prepare() {
    cancelled = true;
    // Read once into a local so the field cannot change between the null check and disconnect.
    HttpURLConnection current = connection;
    if (current != null) {
      current.disconnect();
    }
  }

  final boolean isCancelled() {
    return cancelled;
  }

  /**
   * Returns null on success or cancellation, otherwise the error that the runnable posts.
   */
  final LASException performUpload() {
    LASException result;
    OutputStream os = null;
    InputStream inputStream = null;

    if (isCancelled()) {
      LASPrivateFileManager.unregisterTask(uploadToken);
      return null;
    }

    try {
      int defaultTimeoutMillis = 15 * 1000;
      // A timeout of zero or less falls back to 15000 ms, used for both connect and read.
      int realTimeout = this.timeout > 0 ? this.timeout : defaultTimeoutMillis;


      String urlStr = request.buildUrl();
      String md5 = null;

      // A stored hash avoids an extra pass; otherwise the whole file is streamed through Md5
      // before the upload starts.
      if (!TextUtils.isEmpty(file.getHash())) {
        md5 = file.getHash();
      } else {
        inputStream = new FileInputStream(file.getLocalPath());
        md5 = Md5.encode(inputStream);
      }
      // The hash travels in the URL, so it must be known before the connection is opened.
      URL url = new URL(urlStr + "&hash=" + md5);
      connection = (HttpURLConnection) url.openConnection();
      connection.setDoOutput(true);
      connection.setRequestMethod("PUT");
      connection.setReadTimeout(realTimeout);
      connection.setConnectTimeout(realTimeout);

      Map<String, String> headers = this.request.addSessionHeader(null);
      for (Map.Entry<String, String> header : headers.entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      // Set after the session headers so the file's resolved content type replaces any
      // Content-Type they carried.
      connection.setRequestProperty("Content-Type", file.resolveContentType());

      inputStream = new FileInputStream(file.getLocalPath());
      os = connection.getOutputStream();
      // Encrypts the file straight into the request body; the listener reports progress and
      // returns false once the task is cancelled.
      LASCryptor.INSTANCE.encryptStream(inputStream, os, new FileUploadProgressListener(this));

      os.flush();
      os.close();

      // A cancel during encryption is caught here before any response is read.
      if (isCancelled()) {
        LASPrivateFileManager.unregisterTask(uploadToken);
        return null;
      }

      // resp data
      InputStream errorInputStream;
      Boolean hasError = false;
      // The error stream is non-null only for an error status; the body is read from whichever
      // stream is present. The status is fetched first: before it the error stream is null.
      connection.getResponseCode();
      errorInputStream = connection.getErrorStream();
      if (errorInputStream == null) {
        errorInputStream = connection.getInputStream();
      } else {
        hasError = true;
      }

      byte[] buffer = new byte[1024];
      int bytesRead;
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      // Stops at end of stream; the cancel check inside lets a long response be abandoned between
      // 1024-byte reads.
      while ((bytesRead = errorInputStream.read(buffer)) > 0) {
        if (isCancelled()) {
          LASPrivateFileManager.unregisterTask(uploadToken);
          return null;
        }
        body.write(buffer, 0, bytesRead);
      }

      if (isCancelled()) {
        LASPrivateFileManager.unregisterTask(uploadToken);
        return null;
      }

      if (hasError) {
        // The error body goes to the API error parser and the status code is attached; the second
        // getResponseCode returns the status already received.
        LASServerException apiError = LASExceptionHandler.apiError(body.toString());
        int readyCode = connection.getResponseCode();
        apiError.setHttpStatusCode(readyCode);
        result = apiError;
      } else {
        JSONObject jsonObject = new JSONObject(body.toString());
        request.handleResponse(jsonObject);

        // Saved only after the server accepted the upload, so a computed hash is not stored on the
        // file when the upload fails.
        file.setHash(md5);
        file.applyJson(request.getResponse());
        return null;
      }
    } catch (JSONException e) {
      result = new LASServerException(e);
    } catch (SocketTimeoutException e) {
      // Caught ahead of IOException, its supertype, so timeouts map to the dedicated timeout
      // error.
      result = LASExceptionHandler.timeoutError();
    } catch (IOException e) {
      result = new LASServerException(e);
    } catch (CryptorException e) {
      result = new LASServerException(e);
    } catch (LASException e) {
      result = e;
    } finally {

      // Covers exits that threw before the earlier close; closing twice is harmless and close
      // errors are ignored.
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
        }
      }

      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }

      if (connection != null) {
        connection.disconnect();
      }
      // Runs on every exit, including the cancelled returns that already unregistered the token.
      LASPrivateFileManager.unregisterTask(uploadToken);
    }
    return result;
  }


}
