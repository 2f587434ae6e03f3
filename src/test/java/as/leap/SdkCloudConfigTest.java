/*
 * Drives the cloud config and param managers against server routes set up through CoreRoutes.
 * Values are registered on the server, fetched through a callback, then read back after the
 * in-memory config is cleared. The observer is registered before the server value changes, so the
 * refresh that follows can report the new value to it. Params are observed for one pair of strings
 * and then read through the static lookup.
 */
package as.leap;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import as.leap.callback.ConfigCallback;
import as.leap.callback.ObserveCallback;
import as.leap.callback.ValueChangedCallback;
import as.leap.exception.LASException;
import cloudapi.CoreRoutes;

/** Cloud config fetched, persisted and observed; params fetched and read by key. */
@RunWith(RobolectricTestRunner.class)
public class SdkCloudConfigTest {

    @Test
    public void configFetchPersistObserveAndParams() throws Exception {
        CoreRoutes core = CoreRoutes.of(CloudTestSupport.initSdk());
        core.config("coins", 10).config("title", "Hi")
                .config("start", new JSONObject().put("__type", "Date").put("iso", "2015-01-01T00:00:00.123Z"));
        final CloudTestSupport.Result<LASCloudConfig> fetched = new CloudTestSupport.Result<LASCloudConfig>();
        LASCloudConfigManager.getInBackground(new ConfigCallback() {
            @Override
            public void done(LASCloudConfig config, LASException e) {
                fetched.set(config, e);
            }
        });
        // coins was registered as 10; the default 0 would appear only if the key were missing from
        // the fetched config.
        assertEquals(10, fetched.get().getInt("coins", 0));
        // the fetched config is persisted: read back from disk with its typed values
        LASCloudConfig.clearCurrent();
        assertEquals("Hi", LASCloudConfig.getCurrentCloudConfig().getString("title", null));
        assertEquals(new Date(1420070400123L), LASCloudConfig.getCurrentCloudConfig().getDate("start", null));

        final CloudTestSupport.Result<Integer> changed = new CloudTestSupport.Result<Integer>();
        LASCloudConfigManager.observeKeyInBackground("coins", new ValueChangedCallback() {
            @Override
            public void done(LASCloudConfig config) {
                changed.set(config.getInt("coins", 0), null);
            }
        });
        // Only the server value changes here; the observer fires after refreshKeysInBackground
        // pulls it, and the current config afterwards reads 25 as well.
        core.config("coins", 25);
        LASCloudConfigManager.refreshKeysInBackground();
        assertEquals(Integer.valueOf(25), changed.get());
        assertEquals(25, LASCloudConfig.getCurrentCloudConfig().getInt("coins", 0));

        core.param("greeting", "1.0", "en", "hello");
        final CloudTestSupport.Result<List<LASParam>> params = new CloudTestSupport.Result<List<LASParam>>();
        // Observed with the same two strings the param was registered under, so the returned list
        // holds greeting as its first entry.
        LASParamManager.observeLASParamInBackground("1.0", "en", new ObserveCallback() {
            @Override
            public void done(List<LASParam> list, LASException e) {
                params.set(list, e);
            }
        });
        assertEquals("greeting", params.get().get(0).getKey());
        assertEquals("hello", LASParam.getValue("greeting", null));
    }
}
