package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import as.leap.callback.CountCallback;
import as.leap.exception.LASException;
import cloudapi.CloudServer;

/** LASConfig.initialize records the app id (a first boot when none was kept) and sends the app id and client key with every request. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitializeTest {

    /**
     * Counts B1Thing rows, which no test here creates, so a successful count is 0.
     */
    private static CloudTestSupport.Result<Integer> count() throws Exception {
        final CloudTestSupport.Result<Integer> r = new CloudTestSupport.Result<Integer>();
        LASQueryManager.countInBackground(LASQuery.getQuery("B1Thing"), new CountCallback() {
            @Override
            public void done(int count, LASException e) {
                r.set(count, e);
            }
        });
        return r.await();
    }

    @Test
    public void initializeRecordsAppIdAndAuthenticatesRequests() throws Exception {
        CloudTestSupport.initSdk();
        // initSdk has written its app id to the app id file.
        assertEquals(CloudTestSupport.APP_ID, TestUtils.getFileAppId());
        assertEquals(Integer.valueOf(0), count().get());

        // Same app id but a wrong client key: the server refuses the next request with 401.
        LASConfig.initialize(RuntimeEnvironment.getApplication(), CloudTestSupport.APP_ID, "anotherKey");
        LASException refused = count().error;
        assertNotNull(refused);
        assertEquals(401, refused.getCode());

        // a start that finds no app id file is a first boot: its NewUser record reaches the analytics server
        CloudServer server = AdsTestSupport.initWithAnalytics();
        // With the app id file gone, the next initialize counts as a first boot.
        LASConfig.getAppIdFile().delete();
        LASConfig.initialize(RuntimeEnvironment.getApplication(), CloudTestSupport.APP_ID, CloudTestSupport.CLIENT_KEY);
        AdsTestSupport.awaitRecord(server, "NewUser", "appId", CloudTestSupport.APP_ID);
        // Initializes again with the test key, so later tests don't inherit the analytics setup.
        CloudTestSupport.initSdk();
    }
}
