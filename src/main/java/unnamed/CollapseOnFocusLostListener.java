/*
 * Focus listener that collapses the menu item's action view as soon as the watched view loses
 * focus; gaining focus does nothing.
 */
package unnamed;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;

import as.leap.LASActionProvider;

public class CollapseOnFocusLostListener implements View.OnFocusChangeListener {

    final LASActionProvider provider;

    final MenuItem menuItem;

    public CollapseOnFocusLostListener(LASActionProvider provider, MenuItem menuItem) {
        this.provider = provider;
        this.menuItem = menuItem;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(!hasFocus) {
            MenuItemCompat.collapseActionView(menuItem);
        }
    }

}
