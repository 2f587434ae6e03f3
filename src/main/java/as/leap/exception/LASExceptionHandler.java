/*
 * Central factory for the library's exceptions. Its static methods build either server exceptions
 * that carry an error code and an HTTP status, or plain runtime and argument exceptions for misuse
 * of the API. volleyError turns a failed Volley request into a LASServerException. It prefers the
 * JSON errorCode and errorMessage in the response body, then the wrapped cause, then a timeout or
 * generic error. apiError reads the same JSON fields from a body that arrived with status 200. The
 * class holds no state and cannot be instantiated.
 */
package as.leap.exception;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public final class LASExceptionHandler {

    private LASExceptionHandler() {
    }

    /**
     * Not-found results reported with status 200 share server error code 101 across update, delete
     * and lookup.
     */
    public static LASException updateFailed() {
        return new LASServerException(101, "Object not found for update.", 200);
    }

    public static LASException deleteFailed() {
        return new LASServerException(101, "Object not found for delete.", 200);
    }

    public static LASException notFound() {
        return new LASServerException(101, "Object not found.", 200);
    }

    public static LASException notFound(String ob) {
        return new LASServerException(101, ob + " not found.", 200);
    }

    public static LASException notMatched() {
        return new LASServerException(10001, "object not matched.", 200);
    }

    public static LASException authFailed() {
        return new LASServerException(401, "Authentication failed", 200);
    }

    public static IllegalArgumentException missingObjectId() {
        return new IllegalArgumentException("Operation is not allowed on the unsaved object.");
    }

    public static IllegalArgumentException missingClassName() {
        return new IllegalArgumentException("You must register the class before using it.");
    }

    public static RuntimeException notAuthenticated() {
        return new RuntimeException("You must signup first to do the operation.");
    }

    public static IllegalArgumentException batchOverflow() {
        return new IllegalArgumentException("Batch size is overflow.");
    }

    public static LASException batchFailed() {
        return new LASServerException(-1, "Batch operation is failed.", 200);
    }

    public static RuntimeException batchResultSizeNotMatch() {
        return new RuntimeException("The size of results in response is not match that in request.");
    }

    public static IllegalArgumentException removeUserName() {
        return new IllegalArgumentException("Can't remove the username key.");
    }

    public static IllegalArgumentException invalidType() {
        return new IllegalArgumentException("Object type is not supported.");
    }

    public static RuntimeException parseJsonError(final JSONException cause) {
        return new RuntimeException("A JSONException occurred where one was not possible.");
    }

    public static RuntimeException encodeJsonError(String jsonData, final JSONException cause) {
        return new RuntimeException("A JSONException occurred when encode the " + jsonData);
    }

    public static LASException queryLocationTimeout(String msg) {
        return new LASException(124, msg);
    }

    /**
     * The checks run in order (non-empty response body, then wrapped cause, then error type), and
     * the first that applies decides the result.
     */
    public static LASException volleyError(final VolleyError error) {
        LASServerException e;
        if (error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.data.length > 0) {
            // Decodes the bytes with the platform default charset.
            String errorStr = new String(error.networkResponse.data);
            try {
                JSONObject json = new JSONObject(errorStr);
                // Missing fields fall back to org.json defaults, so a body of {} gives error code
                // 0 and an empty message with the response's status code.
                e = new LASServerException(json.optInt("errorCode"), json.optString("errorMessage"), error.networkResponse.statusCode);

            } catch (JSONException e1) {
                // A non-JSON body, such as an HTML page with status 502, keeps the raw text in the
                // message and gets error code 100 from this constructor.
                e = new LASServerException("unable to parse json: " + errorStr, error.networkResponse.statusCode);
            }


        } else if (error.getCause() != null) {
            // Without a body, the cause is wrapped with error code 100 and the status code is left
            // at 0.
            e = new LASServerException(error.getCause());
        } else {
            // Only a timeout gets code 124 and status 408; any other error with no body and no
            // cause becomes a generic code-100 exception.
            if (error instanceof TimeoutError) {
                e = timeoutError();
            } else {
                e = new LASServerException("unknown error occurs");
            }
        }

        return e;
    }

    /**
     * Unparsable text is wrapped as the cause with error code 100 and status 200.
     */
    public static LASServerException apiError(String body) {
        LASServerException e = null;
        try {
            JSONObject json = new JSONObject(body);
            e = new LASServerException(json.optInt("errorCode"), json.optString("errorMessage"), 200);
        } catch (JSONException e1) {
            e = new LASServerException(e1, 200);
        }

        return e;
    }


    public static LASServerException timeoutError() {
        return new LASTimeoutException();
    }

    public static LASServerException unKnownError() {
        return new LASServerException(-1, "unknown error");
    }

    public static RuntimeException contextNotInit() {
        return new RuntimeException("ApplicationContext is null. You must call LASConfig.initialize(context, applicationId, clientKey) before using the LAS library.");
    }

    public static RuntimeException channelNotSetUp() {
        return new RuntimeException("Please set las_channel in AndroidManifest.xml before using analytics.\n   ===================start=========================\n   <meta-data\n            android:name=\"las_channel\"\n            android:value=\"google_play\" />\n   ====================end==========================");
    }

}
