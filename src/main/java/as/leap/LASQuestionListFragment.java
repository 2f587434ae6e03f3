/*
 * Lists FAQ items, either one section's items or those matching a full-text search, and loads them
 * in the background through LASFaqManager once the host activity exists. The list is hidden before
 * each load, and the new items reach the adapter through setFaqItems. The static accessors let the
 * callback helpers read the fragment's private state: host activity, log tag, running flag and
 * action provider. The lifecycle order matters: onAttach binds the host's two callbacks, onCreate
 * reads the arguments, onCreateView builds the adapter and action provider, onActivityCreated
 * styles the list and starts the load, and onResume checks for new support messages.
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

import as.leap.adapters.LASFaqItemAdapter;
import as.leap.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.FaqListCallback;
import unnamed.ListMessageCallback;

/**
 * Fragment for displaying the {@link LASFaqItem}s of a section, or those found by a search.
 */
public class LASQuestionListFragment extends ListFragment {

    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    public static final String EXTRA_SECTION_ID = "sectionId";
    public static final String EXTRA_QUERY = "query";

    /**
     * Log tag, handed out by getLogTag.
     */
    private String tag = LASQuestionListFragment.class.getName();
    private LASActivity activity;
    private String sectionId;
    private String query;
    /**
     * The same list instance is handed to the adapter in onCreateView.
     */
    private List<LASFaqItem> items = new ArrayList<LASFaqItem>();
    private LASFaqItemAdapter itemAdapter;
    /**
     * True between onResume and onPause, and exposed by shouldCheckMessages so message callbacks
     * can tell whether the screen is in the foreground.
     */
    private boolean resumed;
    private QuestionSelectedCallback questionSelectedCallback;
    private LASFaqListFragment.QuerySubmitCallback querySubmitCallback;
    /**
     * Created in onCreateView and used by onCreateOptionsMenu and getMessageCounter.
     */
    private LASActionProvider actionProvider;

    // Accessors used by the callbacks that update this fragment
    public static LASActivity getHostActivity(LASQuestionListFragment fragment) {
        return fragment.activity;
    }

    public static String getLogTag(LASQuestionListFragment fragment) {
        return fragment.tag;
    }

    /**
     * Passes the new items to the adapter's own notifyDataSetChanged overload, so the adapter must
     * exist, meaning onCreateView has already run.
     */
    public static void setFaqItems(LASQuestionListFragment fragment, List<LASFaqItem> faqItems) {
        fragment.itemAdapter.notifyDataSetChanged(faqItems);
    }

    public static boolean shouldCheckMessages(LASQuestionListFragment fragment) {
        return fragment.resumed;
    }

    public static LASActionProvider getMessageCounter(LASQuestionListFragment fragment) {
        return fragment.actionProvider;
    }

    /**
     * Registers a callback interface to be invoked when a question is selected.
     */
    public interface QuestionSelectedCallback {
        void onQuestionSelected(String title, String content, String userTemplate, String currentTemplate);
    }

    /**
     * Lists the items of the section, or with a null sectionId those found for the query.
     */
    public static LASQuestionListFragment newInstance(String sectionId, String query) {
        // The values go into the arguments Bundle, which Android restores when it re-creates the
        // fragment, so a recreated fragment reloads the same section or query.
        LASQuestionListFragment fragment = new LASQuestionListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SECTION_ID, sectionId);
        args.putString(EXTRA_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // Arguments are null when the fragment is built without newInstance; both fields then stay
        // null and onActivityCreated takes the search path with a null query.
        if (args != null) {
            sectionId = args.getString(EXTRA_SECTION_ID);
            query = args.getString(EXTRA_QUERY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a LASActivity, or this cast throws ClassCastException.
        activity = (LASActivity) getActivity();
        actionProvider = new LASActionProvider(activity);
        itemAdapter = new LASFaqItemAdapter(activity, items);
        setListAdapter(itemAdapter);

        // This is ListFragment's default view, which supplies the list and progress container that
        // setListShown switches between.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setDivider(ResourcesUtils.drawable("las_hc_listview_divider"));
        getListView().setDividerHeight(ResourcesUtils.dimen("las_hc_listview_divider_height"));
        // Shows the progress indicator in place of the list until the load finishes.
        setListShown(false);

        // setOverScrollMode exists from API 9 (Gingerbread) on, which explains both the @TargetApi
        // annotation and the check for a version above FROYO.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // A non-null sectionId selects the section listing; for example, newInstance(null,
        // "login") searches for "login" instead.
        if (sectionId != null) {
            LASFaqManager.findSectionItems(sectionId, new FaqListCallback(this));
        } else {
            LASFaqManager.fullTextSearchItems(query, new FaqListCallback(this));
        }
    }

    /**
     * Replaces the list with the items found for the query.
     */
    public void updateListByQueryString(String query) {
        // The field is kept in step with the results shown, and the list is hidden again before
        // the new search.
        this.query = query;
        setListShown(false);
        LASFaqManager.fullTextSearchItems(query, new FaqListCallback(this));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position maps straight to an adapter item because the list has no header views.
        LASFaqItem item = itemAdapter.getItem(position);
        questionSelectedCallback.onQuestionSelected(item.getTitle(), item.getContent(),
                item.getUserTemplate(), item.getCurrentTemplate());
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // TextUtils.isEmpty treats both null and "" as no issue, so no message check is made in
        // either case.
        String issueId = LASHelpCenter.getIssueId();
        if (!TextUtils.isEmpty(issueId)) {
            LASIssueManager.findNewMessages(issueId, new ListMessageCallback(this));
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

        // The chain runs in order: the menu is inflated first, then the contact item, then the
        // search view, which gets the host's query-submit callback.
        actionProvider.provideMenu(inflater, menu)
                .provideContact()
                .provideSearchView()
                .setQuerySubmitAction(querySubmitCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the host activity; the method returns true for every item, so no menu
        // event is passed on.
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement both interfaces, or attaching throws ClassCastException.
        questionSelectedCallback = (QuestionSelectedCallback) activity;
        querySubmitCallback = (LASFaqListFragment.QuerySubmitCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the old activity.
        questionSelectedCallback = null;
        querySubmitCallback = null;
    }
}
