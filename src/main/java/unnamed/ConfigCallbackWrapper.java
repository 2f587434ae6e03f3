/*
 * Wraps a config callback so that a fetched config is persisted before the wrapped callback runs.
 * Errors skip persisting but still reach the delegate, and a null delegate is allowed.
 */
package unnamed;

import as.leap.LASCloudConfig;
import as.leap.callback.ConfigCallback;
import as.leap.exception.LASException;

public final class ConfigCallbackWrapper extends ConfigCallback {

    final ConfigCallback delegate;

    public ConfigCallbackWrapper(ConfigCallback callback) {
        this.delegate = callback;
    }

    @Override
    public void done(LASCloudConfig config, LASException e) {
        // persist config first.
        if (e == null) {
            LASCloudConfig.persistConfig(config);
        }

        if (delegate != null) {
            delegate.internalDone(config, e);
        }
    }

}
