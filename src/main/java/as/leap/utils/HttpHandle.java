/*
 * Runs HTTP requests over HttpURLConnection and turns each response into a string, a byte array or
 * a copy into a stream. Each public read wraps a ResponseReader from the handler classes and
 * passes it to execute, which opens and configures a new connection from the stored path, method,
 * timeouts and headers. An error response is turned into an LASServerException; otherwise the
 * Content-Length and body stream go to the reader, and then the stream is closed and the
 * connection dropped. The builder-style setters change this handle and return it, so they take
 * effect only on reads made after them, and a handle can be executed again, each time on a new
 * connection.
 */
package as.leap.utils;

import as.leap.LASLog;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.exception.LASServerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.ByteReadHandler;
import unnamed.StreamDownloadHandler;
import unnamed.StringReadHandler;

public class HttpHandle extends SourceHandle {


    private final static String TAG = HttpHandle.class.getName();

    private String path;
    private String method;
    private int connectTimeout;
    private int readTimeout;
    /**
     * Read only by the response readers, through getBufferSize; the error body in
     * getResponseStream uses its own 1024-byte buffer.
     */
    private int bufferSize = 4098;

    /**
     * May be null; appendHeader creates the map when it is first needed.
     */
    private Map<String, String> headers;

    /**
     * read receives the Content-Length value and the body stream. execute closes the stream after
     * read returns, and the returned Object is cast by the calling method.
     */
    public static interface ResponseReader {
        public Object read(int read, InputStream is) throws LASException, IOException;
    }

    // Accessor for the response readers in the unnamed package.
    public static int getBufferSize(HttpHandle handle) {
        return handle.bufferSize;
    }

    public HttpHandle(String path, String method, int connectTimeout, int readTimeout, Map<String, String> headers) {
        this.path = path;
        this.method = method;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.headers = headers;
    }

    public HttpHandle(String path) {
        // Defaults: GET, 15000 ms connect and read timeouts, no headers.
        this(path, "GET", 15000, 15000, null);
    }

    public HttpHandle(String path, String method) {
        this(path, method, 15000, 15000, null);
    }

    private Object execute(ResponseReader reader) throws LASException, IOException {
        Object result = null;

        InputStream is = null;
        HttpURLConnection conn = null;

        try {
            conn = openConnection();
            is = getResponseStream(conn);
            // getHeaderFieldInt gives 0 when Content-Length is missing or not a number, for
            // example on a chunked response, so readers must not treat 0 as an empty body.
            result = reader.read(conn.getHeaderFieldInt("Content-Length", 0), is);
        } catch (SocketTimeoutException ste) {
            // SocketTimeoutException is an IOException, so this catch must stay before the
            // IOException one; timeouts leave as the LAS timeout error instead.
            throw LASExceptionHandler.timeoutError();
        } catch (IOException e) {
            // Other IOExceptions, including a malformed URL, are rethrown unchanged; an
            // LASException from the reader or getResponseStream is not caught at all, but the
            // finally block still runs.
            throw e;
        } finally {
            if (is != null) {
                try {
                    // A close error is ignored so it cannot replace the result or the exception
                    // already on its way out.
                    is.close();
                } catch (IOException e) {
                    // do nothing
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    public void transferTo(final OutputStream outputStream, ProgressCallback progressCallback) throws LASException, IOException {
        final StreamDownloadHandler streamDownloadHandler = new StreamDownloadHandler(this, outputStream, progressCallback);
        // The reader writes the body into outputStream; its return value is not used.
        execute(streamDownloadHandler);
    }


    @Override
    public String readString() throws LASException, IOException {
        return readString(null);
    }

    public String readString(final ProgressCallback progressCallback) throws LASException, IOException {
        final StringReadHandler stringReadHandler = new StringReadHandler(this, progressCallback);
        Object result = execute(stringReadHandler);

        // The cast relies on StringReadHandler returning a String or null.
        return result == null ? null : ((String) result);
    }

    public byte[] readBytes(final ProgressCallback progressCallback) throws LASException, IOException {
        final ByteReadHandler byteReadHandler = new ByteReadHandler(this, progressCallback);
        Object result = execute(byteReadHandler);
        return result == null ? null : ((byte[]) result);
    }

    @Override
    public byte[] readBytes() throws LASException, IOException {
        return readBytes(null);
    }

    @Override
    public byte[] tryReadBytes() {

        byte[] data = null;
        try {
            // A failure of either kind is logged and gives null.
            data = readBytes();
        } catch (LASException e) {
            LASLog.e(TAG, e);
        } catch (IOException e) {
            LASLog.e(TAG, e);
        }
        return data;
    }

    @Override
    public String tryReadString() {
        String data = null;
        try {
            data = readString();
        } catch (LASException e) {
            LASLog.e(TAG, e);
        } catch (IOException e) {
            LASLog.e(TAG, e);
        }
        return data;
    }

    private HttpURLConnection openConnection() throws IOException {

        final URL url = new URL(path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);

        // Only POST and PUT enable output. The method is upper-cased with Locale.ENGLISH so the
        // comparison does not depend on the device locale.
        if ("POST".equals(method.toUpperCase(Locale.ENGLISH))
                || "PUT".equals(method.toUpperCase(Locale.ENGLISH))) {
            connection.setDoOutput(true);
        }

        // The method is passed exactly as stored, and HttpURLConnection accepts only its standard
        // upper-case names, so a name such as "post" throws ProtocolException.
        connection.setRequestMethod(method);
        // Headers are applied after the method; setRequestProperty replaces any earlier value for
        // the same name.
        if (headers != null) for (final Map.Entry<String, String> elem : headers.entrySet()) {
            connection.setRequestProperty(elem.getKey(), elem.getValue());
        }

        return connection;
    }


    private InputStream getResponseStream(HttpURLConnection connection) throws IOException, LASException {

        // getResponseCode sends the request and reads the status; getErrorStream only gives a
        // stream after this, and only for a failed response that has a body.
        connection.getResponseCode();
        InputStream errorStream = connection.getErrorStream();

        // A failed response with a body is read in full, parsed by apiError and thrown with its
        // status. A failed response with no body falls through to getInputStream, which then
        // throws an IOException itself.
        if (errorStream != null) {
            final byte[] buf = new byte[1024];
            int readLen = 0;
            final ByteArrayOutputStream responseStr = new ByteArrayOutputStream();
            while ((readLen = errorStream.read(buf)) > 0) {
                responseStr.write(buf, 0, readLen);
            }
            final LASServerException lasServerException = LASExceptionHandler
                    .apiError(responseStr.toString());
            // The status is already known at this point, so this second call does not send the
            // request again.
            lasServerException.setHttpStatusCode(connection.getResponseCode());
            throw lasServerException;
        }
        return connection.getInputStream();

    }

    public HttpHandle headers(Map<String, String> headers) {
        // The caller's map is kept by reference, so a later appendHeader also changes that map.
        this.headers = headers;
        return this;
    }

    public HttpHandle appendHeader(String name, String value) {
        if (headers == null) headers = new HashMap<>();
        headers.put(name, value);
        return this;
    }

    public HttpHandle contentType(String contentType) {
        // Goes through appendHeader, so it replaces any Content-Type set before.
        appendHeader("Content-Type", contentType);
        return this;
    }


    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getPath() {
        return path;
    }

    public String getMethod() {
        return method;
    }

    public HttpHandle connectTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public HttpHandle readTimeout(int timeout) {
        this.readTimeout = timeout;
        return this;
    }

    public HttpHandle method(String method) {
        this.method = method;
        return this;
    }

    public HttpHandle bufferSize(int bufferSize) {
        // Takes effect for readers created after the call, since they read it through
        // getBufferSize.
        this.bufferSize = bufferSize;
        return this;
    }
}
