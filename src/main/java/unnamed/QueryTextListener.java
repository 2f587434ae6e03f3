/*
 * Search view listener for the FAQ list: submitting a query forwards it to the submit callback and
 * collapses the search menu item, and text changes are left to the SearchView.
 */
package unnamed;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import as.leap.LASActionProvider;
import as.leap.LASFaqListFragment;

public class QueryTextListener implements SearchView.OnQueryTextListener {

    final LASActionProvider provider;

    final LASFaqListFragment.QuerySubmitCallback submitCallback;

    final MenuItem menuItem;

    public QueryTextListener(LASActionProvider provider,
                             LASFaqListFragment.QuerySubmitCallback submitCallback,
                             MenuItem menuItem) {

        this.provider = provider;
        this.submitCallback = submitCallback;
        this.menuItem = menuItem;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        submitCallback.onQuerySubmit(query);
        MenuItemCompat.collapseActionView(menuItem);
        // True tells the SearchView the listener handled the submit, so its default submit action
        // is skipped.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // False lets the SearchView take its default action for text changes, such as showing
        // suggestions.
        return false;
    }
}
