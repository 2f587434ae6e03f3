/*
 * Wraps a FindCallback so that successful results are sorted with LASFaqManager.sort before
 * reaching it through internalDone.
 */
package unnamed;

import as.leap.LASFaqManager;
import as.leap.LASObject;
import as.leap.callback.FindCallback;
import as.leap.exception.LASException;

import java.util.List;

/**
 * Sorts the FAQ sections or items found before passing them on.
 */
public class FindSectionsCallback<T extends LASObject> extends FindCallback<T> {
    final FindCallback<T> callback;

    public FindSectionsCallback(FindCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void done(List<T> objects, LASException e) {
        if (e == null) {
            // On error the list is passed on unsorted, as received, possibly null.
            LASFaqManager.sort(objects);
        }
        callback.internalDone(objects, e);
    }
}
