package as.leap;

import as.leap.callback.FunctionCallback;

import java.util.Map;

import unnamed.FunctionRequest;

/**
 * LASCloudManager is a static interface to invoke Cloud Functions.
 *
 */
public final class LASCloudManager {

    private LASCloudManager() {
    }

    /**
     * Calls the given cloud function asynchronously.
     *
     * @param name     The function name.
     * @param params   The parameters to send to the cloud function.
     * @param callback the callback.
     * @param <T>      The return type of the cloud function.
     */
    public static <T> void callFunctionInBackground(String name, Map<String, ?> params,
                                                    final FunctionCallback<T> callback) {
        // A new request is built for each call. The callback's type parameter is not checked
        // against what the function returns.
        new FunctionRequest(name, params).execute(callback);
    }

}
