package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.webkit.WebView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import as.leap.utils.ResourcesUtils;
import cloudapi.CloudServer;
import cloudapi.HelpRoutes;

/** E1-E4: the help center screens opened on the cloud API replacement's FAQ and support issues. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {

    private static String title(ListAdapter adapter, int position) {
        Object item = adapter.getItem(position);
        return item instanceof LASFaqSection ? ((LASFaqSection) item).getTitle() : ((LASFaqItem) item).getTitle();
    }

    /** E1: sections (sorted) -> questions of the tapped section -> the tapped answer; a search from the action bar. */
    @Test
    public void browseFaqAndSearch() throws Exception {
        CloudServer s = CloudTestSupport.initSdk();
        HelpRoutes help = HelpRoutes.of(s);
        String billing = help.addSection("Billing", 2);
        String account = help.addSection("Account", 1);
        help.addItem(account, "How do I reset my password?", "<p>Use the reset link.</p>", 1);
        help.addItem(account, "Can I change my name?", "<p>Yes, in the settings.</p>", 0);
        help.addItem(billing, "Refunds", "<p>Ask the store.</p>", 0);

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LASHelpCenter.openFaqs(game);
        final LASFaqListActivity faqs = Robolectric.buildActivity(LASFaqListActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        final LASFaqListFragment sections = (LASFaqListFragment) faqs.fragment;
        CloudTestSupport.idleUntil(() -> sections.getListAdapter().getCount() == 2);
        assertEquals("Account", title(sections.getListAdapter(), 0));
        assertEquals("Billing", title(sections.getListAdapter(), 1));

        sections.getListView().performItemClick(null, 0, 0);
        final LASQuestionListActivity questions = Robolectric.buildActivity(LASQuestionListActivity.class,
                shadowOf(faqs).getNextStartedActivity()).setup().get();
        final LASQuestionListFragment items = (LASQuestionListFragment) questions.fragment;
        CloudTestSupport.idleUntil(() -> items.getListAdapter().getCount() == 2);
        assertEquals("Can I change my name?", title(items.getListAdapter(), 0));

        items.getListView().performItemClick(null, 1, 0);
        LASQuestionDetailActivity detail = Robolectric.buildActivity(LASQuestionDetailActivity.class,
                shadowOf(questions).getNextStartedActivity()).setup().get();
        WebView web = (WebView) detail.findViewById(ResourcesUtils.id("las_webview"));
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("How do I reset my password?") && html.contains("<p>Use the reset link.</p>"));

        SearchView search = (SearchView) MenuItemCompat.getActionView(
                shadowOf(faqs).getOptionsMenu().findItem(ResourcesUtils.id("las_action_search")));
        search.setQuery("reset password", true);
        Intent found = shadowOf(faqs).getNextStartedActivity();
        assertEquals(LASQuestionQueryResultActivity.class.getName(), found.getComponent().getClassName());
        final LASQuestionListFragment results = (LASQuestionListFragment) Robolectric
                .buildActivity(LASQuestionQueryResultActivity.class, found).setup().get().fragment;
        CloudTestSupport.idleUntil(() -> results.getListAdapter().getCount() == 1);
        assertEquals("How do I reset my password?", title(results.getListAdapter(), 0));
    }
}
