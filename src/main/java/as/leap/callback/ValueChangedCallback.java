/*
 * Extends the raw LASCallback, so internalDone takes Object; it casts that to LASCloudConfig when
 * there is no error, and on error done gets null without the exception.
 */
package as.leap.callback;

import as.leap.LASCloudConfig;
import as.leap.exception.LASException;

public abstract class ValueChangedCallback extends LASCallback{

    @Override
    public void internalDone(Object t, LASException e) {
        done((e == null) ? (LASCloudConfig) t : null);
    }

    public abstract void done(LASCloudConfig cloudConfig);
}
