package as.leap.utils;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps a set of registered views and marks only the notified one as selected.
 *
 */
public class ViewSelectedObserver {

    /**
     * Views are held until unRegisterAll, and registering the same view twice keeps one entry.
     */
    private Set<View> selectedViews = new HashSet<View>();

    public void register(View v) {
        this.selectedViews.add(v);
    }

    public void notifySelected(View view) {
        for (View v : this.selectedViews) {
            // Views are compared by identity, so passing an unregistered view deselects all of
            // them.
            if (v == view) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }
    }

    public void unRegisterAll() {
        this.selectedViews.clear();
    }
}
