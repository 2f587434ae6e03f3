/*
 * Final internalDone passes the LASCloudConfig result and any error straight through to the
 * abstract done that subclasses implement.
 */
package as.leap.callback;

import as.leap.LASCloudConfig;
import as.leap.exception.LASException;

public abstract class ConfigCallback extends LASCallback<LASCloudConfig> {
    @Override
    public final void internalDone(LASCloudConfig cloudConfig, LASException e) {
        done(cloudConfig, e);
    }

    public abstract void done(LASCloudConfig config, LASException e);
}
