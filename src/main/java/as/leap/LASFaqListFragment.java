/*
 * Lists FAQ sections for the host activity and forwards section picks and search queries to it.
 * onCreateView binds an adapter to the fragment's own section list. onActivityCreated styles and
 * hides that list, then starts an asynchronous section load through FaqSectionsCallback, which
 * gets this fragment's state through the static accessors. onResume also checks for new messages
 * whenever an issue id is stored. onAttach requires the host to implement both callback
 * interfaces, and onDetach clears them.
 */
package as.leap;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import as.leap.adapters.LASSectionAdapter;
import as.leap.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.FaqSectionsCallback;
import unnamed.NewMessagesCallback;

/**
 * Fragment for displaying a list of {@link LASFaqSection}. 
 */
public class LASFaqListFragment extends ListFragment {

    private String tag = LASFaqListFragment.class.getName();
    private LASActivity activity;
    /**
     * The adapter is built over this same instance, so whatever the list holds is what the
     * ListView shows.
     */
    private List<LASFaqSection> sections = new ArrayList<LASFaqSection>();
    private LASSectionAdapter sectionAdapter;
    /**
     * Boxed, so it is null until the first onResume; unboxing the result of resumedOf before then
     * would throw.
     */
    private Boolean resumed;
    private FaqSelectedCallback faqSelectedCallback;
    private QuerySubmitCallback querySubmitCallback;
    private LASActionProvider actionProvider;

    // Accessors used by the callbacks that update this fragment
    public static LASActivity activityOf(LASFaqListFragment fragment) {
        return fragment.activity;
    }

    public static String tagOf(LASFaqListFragment fragment) {
        return fragment.tag;
    }

    /**
     * Returns the raw, unparameterised list, so callers can add elements without a type check.
     */
    public static List sectionsOf(LASFaqListFragment fragment) {
        return fragment.sections;
    }

    public static LASSectionAdapter adapterOf(LASFaqListFragment fragment) {
        return fragment.sectionAdapter;
    }

    public static Boolean resumedOf(LASFaqListFragment fragment) {
        return fragment.resumed;
    }

    public static LASActionProvider actionProviderOf(LASFaqListFragment fragment) {
        return fragment.actionProvider;
    }

    /**
     * Registers a callback interface to be invoked when a section is selected.
     */
    public interface FaqSelectedCallback {
        void onFaqSelected(String sectionId);
    }

    /**
     * Registers a callback interface to be invoked when user submits his query.
     */
    public interface QuerySubmitCallback {
        void onQuerySubmit(String query);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a LASActivity, or this cast throws ClassCastException.
        activity = (LASActivity) getActivity();
        actionProvider = new LASActionProvider(activity);
        sectionAdapter = new LASSectionAdapter(activity, sections);
        // The adapter is attached before super.onCreateView returns the default list layout, so
        // the list is bound from the start.
        setListAdapter(sectionAdapter);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setDivider(ResourcesUtils.drawable("las_hc_listview_divider"));
        getListView().setDividerHeight(ResourcesUtils.dimen("las_hc_listview_divider_height"));
        // Keeps the list hidden behind the ListFragment progress indicator until the section load
        // shows it.
        setListShown(false);

        // setOverScrollMode only exists from Gingerbread, the level named in @TargetApi, so older
        // devices skip it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // load sections
        LASFaqManager.findSectionsByAppId(new FaqSectionsCallback(this));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The clicked position indexes the adapter directly, so the section id comes from the same
        // list that is displayed.
        LASFaqSection section = sectionAdapter.getItem(position);
        faqSelectedCallback.onFaqSelected(section.getObjectId());
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        String issueId = LASHelpCenter.getIssueId();
        // Skips the message lookup when no issue id is stored, which covers both null and empty.
        if (!TextUtils.isEmpty(issueId)) {
            LASIssueManager.findNewMessages(issueId, new NewMessagesCallback(this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Builds the contact and search menu entries and sends submitted search text to the host's
        // QuerySubmitCallback, which onAttach set earlier.
        actionProvider.provideMenu(inflater, menu)
                .provideContact()
                .provideSearchView()
                .setQuerySubmitAction(querySubmitCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the home button does anything, closing the activity, yet every item is reported as
        // handled.
        if (itemId == android.R.id.home) {
            activity.finish();
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the host implements FaqSelectedCallback and
        // QuerySubmitCallback.
        faqSelectedCallback = (FaqSelectedCallback) activity;
        querySubmitCallback = (QuerySubmitCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the callbacks keeps the fragment from holding the detached activity.
        faqSelectedCallback = null;
        querySubmitCallback = null;
    }
}
