package unnamed;

import as.leap.LASFaqItem;
import as.leap.callback.FindCallback;
import as.leap.exception.LASException;

import java.util.List;

/**
 * Passes search results on unsorted, in the server's order of relevance.
 */
public class SearchItemsCallback extends FindCallback<LASFaqItem> {
    final FindCallback<LASFaqItem> callback;

    public SearchItemsCallback(FindCallback<LASFaqItem> callback) {
        this.callback = callback;
    }

    @Override
    public void done(List<LASFaqItem> items, LASException e) {
        // Items and error go on unchanged, and a null list stays null.
        callback.internalDone(items, e);
    }
}
