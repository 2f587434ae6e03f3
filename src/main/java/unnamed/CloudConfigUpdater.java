/*
 * Config-fetch callback that merges the fetched config for the given keys into the local current
 * config and tells observers about each changed key. Nothing happens on error or when no observers
 * are registered. When something changed, the local config is persisted before any observer is
 * notified.
 */
package unnamed;

import as.leap.LASCloudConfig;
import as.leap.LASCloudConfigManager;
import as.leap.callback.ConfigCallback;
import as.leap.exception.LASException;

import java.util.Collection;
import java.util.Map;

public final class CloudConfigUpdater extends ConfigCallback {

    final Collection keys;

    public CloudConfigUpdater(Collection keys) {
        this.keys = keys;
    }

    @Override
    public void done(LASCloudConfig config, LASException e) {
        if (e == null) {
            if (!LASCloudConfigManager.getObservers().hasNoObservers()) {
                LASCloudConfig local = LASCloudConfig.getCurrentCloudConfig();
                Map<String, Object> changes = LASCloudConfig.applyChanges(
                    local, config, keys);

                // A null or empty change map means nothing differed, so neither persisting nor
                // notifying runs.
                if (changes != null && !changes.isEmpty()) {
                    LASCloudConfig.persistConfig(local);

                    for (Map.Entry<String, Object> entry : changes.entrySet()) {
                        String key = entry.getKey();
                        LASCloudConfigManager.getObservers().notifyObservers(
                                key, local);
                    }

                }
            }
        }
    }

}
