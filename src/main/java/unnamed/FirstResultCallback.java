/*
 * Adapts a find result to a single-object GetCallback. The first result is passed on when there is
 * no error and the list is non-empty. Otherwise null is passed with the error, which is itself
 * null for an empty or null list. With a null callback nothing happens.
 */
package unnamed;

import as.leap.LASObject;
import as.leap.callback.FindCallback;
import as.leap.callback.GetCallback;
import as.leap.exception.LASException;

import java.util.List;

public final class FirstResultCallback<T extends LASObject> extends FindCallback<T> {
    final GetCallback<T> callback;

    public FirstResultCallback(GetCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void done(List<T> results, LASException e) {
        if (this.callback != null) {
            if (e == null && results != null && !results.isEmpty()) {
                this.callback.internalDone(results.get(0), null);
            } else {
                this.callback.internalDone(null, e);
            }
        }

    }
}
