/*
 * Uploads a file's in-memory bytes with an HTTP PUT on a shared pool of three worker threads,
 * reporting percent progress as the body is written. The constructor registers the task with
 * LASFileManager and stamps the returned token on the file; every exit from performUpload removes
 * it again. execute hands a ByteUploadRunnable to the pool, which calls performUpload and posts
 * the result back. prepare can run from another thread: it sets the volatile cancelled flag and
 * aborts the stored request and client, and performUpload and the body writer check that flag
 * between steps.
 */
package unnamed;

import as.leap.LASFile;
import as.leap.LASFileManager;
import as.leap.callback.LASCallback;
import as.leap.callback.ProgressCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.exception.LASServerException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class ByteUploadTask extends BaseTask {

  /**
   * Static, so all instances share it: at most three byte uploads run at once and the rest wait in
   * the pool's queue.
   */
  private static final ExecutorService executor = Executors.newFixedThreadPool(3);

  /**
   * Volatile because prepare sets it on one thread while the worker thread polls it.
   */
  private volatile boolean cancelled;

  /*uploading data*/
  private LASFile file;
  /**
   * Milliseconds; zero or less selects the 15-second default in performUpload.
   */
  private int timeout;
  ApiRequest request;
  LASCallback<JSONObject> callback;
  private ProgressCallback progressCallback;
  private String uploadToken;

  ByteUploadTask(LASFile file, int timeout, ApiRequest request,
                 LASCallback<JSONObject> callback,
                 ProgressCallback progressCallback) {
    this.file = file;
    this.timeout = timeout;
    this.request = request;

    this.callback = callback;
    this.progressCallback = progressCallback;

    // The token identifies this task to the manager and is the key used to remove it when the
    // upload ends.
    uploadToken = LASFileManager.addTask(this);
    this.file.setRequestId(uploadToken);
  }

  @Override
  public void execute() {
    executor.execute(new ByteUploadRunnable(this));
  }

  @Override
  public void prepare() {
    // Set first so that a worker stops at its next cancellation check, and the runnable then posts
    // no result even if the abort below makes execute fail.
    cancelled = true;

    // Aborting the PUT and shutting down the connection manager break off a transfer in progress;
    // nulling the fields keeps a second call from repeating the work.
    if (httpPut != null) {
      httpPut.abort();
      httpPut = null;
    }
    if (httpClient != null) {
      httpClient.getConnectionManager().shutdown();
      httpClient = null;
    }
  }

  final boolean isCancelled() {
    return cancelled;
  }

  /**
   * Held in fields so prepare, on another thread, can reach the live request and client.
   */
  private HttpPut httpPut;
  private HttpClient httpClient;

  /**
   * Runs on a pool thread and returns null on success or cancellation, otherwise the error to
   * report.
   */
  final LASException performUpload() {
    LASException result = null;
    if (isCancelled()) {
      LASFileManager.removeTask(uploadToken);
      return null;
    }

    try {
      BasicHttpParams httpParams = new BasicHttpParams();
      int defaultTimeoutMillis = 15 * 1000;
      // For example a timeout of 0 gives 15000 ms for both the connection and the socket read.
      int realTimeout = this.timeout > 0 ? this.timeout : defaultTimeoutMillis;
      HttpConnectionParams.setConnectionTimeout(httpParams, realTimeout);
      HttpConnectionParams.setSoTimeout(httpParams, realTimeout);
      HttpConnectionParams.setTcpNoDelay(httpParams, true);
      SchemeRegistry schemeRegistry = new SchemeRegistry();

      SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
      sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
      // Registers plain and TLS schemes on their standard ports so the client can reach either
      // kind of URL.
      schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

      ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
      HttpClient client = new DefaultHttpClient(clientConnectionManager, httpParams);
      httpClient = client;

      byte[] bytes = file.getData();
      ProgressEntity entity = new ProgressEntity(progressCallback, bytes);
      String contentType = file.getContentType();

      HttpPut put = new HttpPut(request.buildUrl());
      httpPut = put;

      put.setEntity(entity);
      // Session headers go on first; setHeader below then replaces any Content-Type among them
      // with the file's own type.
      Map<String, String> headers = request.addSessionHeader(null);
      for (Map.Entry<String, String> header : headers.entrySet()) {
        put.addHeader(header.getKey(), header.getValue());
      }
      put.setHeader("Content-Type", contentType);
      HttpResponse response = client.execute(put);
      // A cancel during execute is caught before the response is read, so a cancelled upload
      // neither updates the file nor reports an error.
      if (isCancelled()) {
        LASFileManager.removeTask(uploadToken);
        return null;
      }

      if (response != null) {
        int statusCode = response.getStatusLine().getStatusCode();
        // Only 201 Created counts as success; any other status, even 200, becomes an exception
        // with the status and reason phrase, and the body is left unread.
        if (statusCode != HttpURLConnection.HTTP_CREATED) {
          return new LASException(statusCode, response.getStatusLine().getReasonPhrase());
        }
        String resp = EntityUtils.toString(response.getEntity());
        JSONObject responseJSONObject = new JSONObject(resp);
        // The request processes the parsed body first, and the file then loads its fields from the
        // request's stored response.
        request.handleResponse(responseJSONObject);
        file.loadFromJson(request.getResponse());
        return null;
      } else {
        return new LASServerException("httpResponse is null");
      }
    } catch (JSONException e) {
      result = new LASServerException(e);
    } catch (SocketTimeoutException e) {
      // SocketTimeoutException is an IOException, so it has to be caught before the broader catch
      // to map to the timeout error.
      result = LASExceptionHandler.timeoutError();
    } catch (IOException e) {
      result = new LASServerException(e);
    } catch (LASException e) {
      LASException internalError = request.error;
      result = internalError;
    } finally {
      LASFileManager.removeTask(uploadToken);
    }
    return result;
  }

  /**
   * Byte array entity that writes its content in chunks of 4098 bytes, flushing and reporting a
   * percentage after each, and stops early once the task is cancelled.
   */
  class ProgressEntity extends ByteArrayEntity {

    private final ProgressCallback callback;
    private byte[] data;

    public ProgressEntity(ProgressCallback callback, byte[] bytes) {
      super(bytes);
      this.callback = callback;
      this.data = bytes;
    }

    public void writeTo(final OutputStream outstream) throws IOException {

      if (outstream == null) {
        throw new IllegalArgumentException("Output stream may not be null");
      }
      try {
        int len;
        int count = 0;
        // With empty data the loop never runs, so no division by zero occurs and no progress is
        // reported.
        int total = data.length;
        while (count < total) {

          int curSize = 4098;

          // The last chunk takes whatever remains: for 10000 bytes the chunks are 4098, 4098 and
          // 1804.
          int leftCount = total - count;

          if (leftCount > curSize) {
            len = curSize;
          } else {
            len = leftCount;
          }

          // Checked before each chunk, so a cancel stops the write within one chunk.
          if (isCancelled()) {
            return;
          }

          outstream.write(data, count, len);
          outstream.flush();

          count += len;

          // Integer percent of bytes written so far: for 10000 bytes the reports are 40, 81 and
          // 100.
          int currentCounter = (int) ((count * 100) / total);
          reportProgress(currentCounter);
        }
      } finally {
        reportProgress(-1);
      }
    }

    private void reportProgress(int prgs) {
      // A value of -1 is never passed on, so the call in finally sends nothing to the callback; a
      // null callback disables reporting.
      if (prgs != -1 && callback != null) {
        callback.internalDone(prgs, null);
      }
    }
  }

}
