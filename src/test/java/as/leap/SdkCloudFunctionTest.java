/*
 * Registers a server-side function that sums two integer params and calls it through
 * LASCloudManager. The call helper wraps the callback in a Result and returns it after await, so
 * each caller can read either the value or the error.
 */
package as.leap;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import as.leap.callback.FunctionCallback;
import as.leap.exception.LASException;
import cloudapi.CoreRoutes;

/** A cloud function registered with the server is called with its parameters; an unknown one is not found. */
@RunWith(RobolectricTestRunner.class)
public class SdkCloudFunctionTest {

    /**
     * await returns the Result itself rather than its value, which lets the unknown-function case
     * read error instead of a result map.
     */
    private static CloudTestSupport.Result<Map<String, Object>> call(String name, Map<String, ?> params) throws Exception {
        final CloudTestSupport.Result<Map<String, Object>> r = new CloudTestSupport.Result<Map<String, Object>>();
        LASCloudManager.callFunctionInBackground(name, params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> result, LASException e) {
                r.set(result, e);
            }
        });
        return r.await();
    }

    @Test
    public void callsRegisteredFunctionAndRefusesUnknownOne() throws Exception {
        CoreRoutes.of(CloudTestSupport.initSdk()).function("sum", new CoreRoutes.Function() {
            @Override
            public Object call(JSONObject params) throws Exception {
                // With a=2 and b=3 the reply is a sum of 5; the caller reads it as Number because
                // the SDK may decode it as another numeric type.
                return new JSONObject().put("sum", params.getInt("a") + params.getInt("b"));
            }
        });
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("a", 2);
        params.put("b", 3);
        assertEquals(5, ((Number) call("sum", params).get().get("sum")).intValue());
        // A null params map is passed; 101 is the same not-found code that the object and query
        // tests expect.
        assertEquals(101, call("noSuchFunction", null).error.getCode());
    }
}
