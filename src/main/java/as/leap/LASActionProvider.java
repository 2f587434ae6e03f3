/*
 * Builds the help center action bar in a fluent chain. provideMenu must run first: it stores the
 * menu that every later provide call looks items up in, and it hides all items. Each provide call
 * then shows one item and wires its action view. provideSearchView must come before
 * setQuerySubmitAction, which uses the stored searchView. The unread count lives in a field, so
 * setMessageCount works before or after provideContact.
 */
package as.leap;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import as.leap.utils.ResourcesUtils;

import unnamed.CollapseOnFocusLostListener;
import unnamed.ContactClickListener;
import unnamed.QueryTextListener;

/**
 * Builds the action bar items of the help center screens from the menu las_hc_menu_base: every
 * item starts hidden and each provide call shows one. The contact item carries the unread
 * message badge.
 */
public class LASActionProvider {
    private LASActivity activity;
    private Menu menu;
    private MenuItem searchItem;
    private SearchView searchView;
    private TextView messageCountView;
    private View messageCountContainer;
    /**
     * Last count passed to setMessageCount; provideContact applies it once the badge views exist.
     */
    private int messageCount;

    public LASActionProvider(LASActivity activity) {
        this.activity = activity;
    }

    public LASActionProvider provideMenu(MenuInflater inflater, Menu menu) {
        this.menu = menu;
        inflater.inflate(ResourcesUtils.menu("las_hc_menu_base"), menu);
        // Hides every inflated item, so only the items a provide call asks for appear.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        return this;
    }

    public LASActionProvider provideContact() {
        // The action view's children are found by resource name through ResourcesUtils, since the
        // ids are looked up at run time.
        View actionView = MenuItemCompat.getActionView(showItem("las_action_contact"));
        ResourcesUtils.find(actionView, "las_action_ibContactUs").setOnClickListener(new ContactClickListener(this));
        messageCountView = (TextView) ResourcesUtils.find(actionView, "las_action_tvMessageCount");
        messageCountContainer = ResourcesUtils.find(actionView, "las_action_tvMessageCountContainer");
        // Applies any count that was set before the badge views existed.
        setMessageCount(messageCount);
        return this;
    }

    public LASActionProvider provideSearchView() {
        searchItem = showItem("las_action_search");
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(ResourcesUtils.str("las_hc_search_hint"));
        searchView.setOnQueryTextFocusChangeListener(new CollapseOnFocusLostListener(this, searchItem));
        return this;
    }

    public LASActionProvider setQuerySubmitAction(LASFaqListFragment.QuerySubmitCallback callback) {
        // Requires provideSearchView first; otherwise searchView is still null.
        searchView.setOnQueryTextListener(new QueryTextListener(this, callback, searchItem));
        return this;
    }

    public LASActionProvider provideSend() {
        showItem("las_action_send");
        return this;
    }

    public LASActionProvider provideGallery() {
        showItem("las_hc_action_album");
        return this;
    }

    public void actionContact() {
        LASHelpCenter.openConversation(activity);
    }

    /**
     * Shows the count on the contact item's badge, hidden at 0. A count set before the menu exists
     * is shown when provideContact runs.
     */
    public void setMessageCount(int count) {
        messageCount = count;
        // Before provideContact the views are null, so only the field changes.
        if (messageCountView != null) {
            messageCountView.setText(String.valueOf(count));
            messageCountContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private MenuItem showItem(String name) {
        // Requires provideMenu first, and a name that is an item of las_hc_menu_base; otherwise
        // findItem finds nothing and setVisible fails.
        MenuItem item = menu.findItem(ResourcesUtils.id(name));
        item.setVisible(true);
        return item;
    }
}
