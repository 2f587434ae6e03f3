package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.webkit.WebView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import as.leap.utils.ResourcesUtils;
import cloudapi.CloudServer;
import cloudapi.HelpRoutes;

/** E1-E4: the help center screens opened on the cloud API replacement's FAQ and support issues. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {

    /**
     * Builds and shows a help center screen. AppCompat 23 wraps the activity's resources in a TintResources made
     * with the system class loader; under Robolectric that is not the sandbox's, so framework drawables named by
     * class (the progress spinners) would not load. The screen's resources get the sandbox's loader.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        Resources resources = controller.get().getResources();
        Field loader = Resources.class.getDeclaredField("mClassLoader");
        loader.setAccessible(true);
        loader.set(resources, HelpCenterTest.class.getClassLoader());
        Field inflater = Resources.class.getDeclaredField("mDrawableInflater");
        inflater.setAccessible(true);
        inflater.set(resources, null);
        return controller.start().postCreate(null).resume().visible().get();
    }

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
        final LASFaqListActivity faqs = open(LASFaqListActivity.class, shadowOf(game).getNextStartedActivity());
        final LASFaqListFragment sections = (LASFaqListFragment) faqs.fragment;
        CloudTestSupport.idleUntil(() -> sections.getListAdapter().getCount() == 2);
        assertEquals("Account", title(sections.getListAdapter(), 0));
        assertEquals("Billing", title(sections.getListAdapter(), 1));

        sections.getListView().performItemClick(null, 0, 0);
        final LASQuestionListActivity questions = open(LASQuestionListActivity.class, shadowOf(faqs).getNextStartedActivity());
        final LASQuestionListFragment items = (LASQuestionListFragment) questions.fragment;
        CloudTestSupport.idleUntil(() -> items.getListAdapter().getCount() == 2);
        assertEquals("Can I change my name?", title(items.getListAdapter(), 0));

        items.getListView().performItemClick(null, 1, 0);
        LASQuestionDetailActivity detail = open(LASQuestionDetailActivity.class, shadowOf(questions).getNextStartedActivity());
        WebView web = (WebView) detail.findViewById(ResourcesUtils.id("las_webview"));
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("How do I reset my password?") && html.contains("<p>Use the reset link.</p>"));

        SearchView search = (SearchView) MenuItemCompat.getActionView(
                shadowOf(faqs).getOptionsMenu().findItem(ResourcesUtils.id("las_action_search")));
        search.setQuery("reset password", true);
        Intent found = shadowOf(faqs).getNextStartedActivity();
        assertEquals(LASQuestionQueryResultActivity.class.getName(), found.getComponent().getClassName());
        final LASQuestionListFragment results = (LASQuestionListFragment) open(LASQuestionQueryResultActivity.class, found).fragment;
        CloudTestSupport.idleUntil(() -> results.getListAdapter().getCount() == 1);
        assertEquals("How do I reset my password?", title(results.getListAdapter(), 0));
    }
}
