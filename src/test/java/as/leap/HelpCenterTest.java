/*
 * Runs the help center screens against the local cloud server: FAQ browsing and search, creating
 * an issue and chatting in it, issue status actions, drawing on an album picture and sending it,
 * FAQ links in answers, the unread count with its alert, and message polling. HelpRoutes puts
 * server-side rows in place (sections, items, agent replies, statuses) and reads back what the
 * screens saved. Each next screen is built from the intent the previous activity's shadow
 * recorded, and CloudTestSupport.idleUntil idles the main looper until asynchronous loads finish.
 * createIssue saves an issue through LASIssueManager and makes it the current one, so conversation
 * screens opened with a null intent show it.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import as.leap.callback.CountCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;
import as.leap.utils.PreferencesUtils;
import as.leap.utils.ResourcesUtils;
import as.leap.views.PaintImageView;
import cloudapi.CloudServer;
import cloudapi.HelpRoutes;

/** The help center screens opened on the cloud API replacement's FAQ and support issues. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {

    /** Builds and shows a help center screen. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        // setup runs the activity's lifecycle through resume, so the screen is shown and its
        // fragments are attached when this returns.
        return start(screen, intent).get();
    }

    /** Like open, keeping the controller. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // Returning the controller lets a test drive later lifecycle steps, such as pausing the
        // conversation in unreadCountAndAlertSwitch.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static String title(ListAdapter adapter, int position) {
        // Adapters of the section list hold LASFaqSection and those of question lists hold
        // LASFaqItem; this reads the title of either.
        Object item = adapter.getItem(position);
        return item instanceof LASFaqSection ? ((LASFaqSection) item).getTitle() : ((LASFaqItem) item).getTitle();
    }

    /** Sections (sorted) -> questions of the tapped section -> the tapped answer; a search from the action bar. */
    @Test
    public void browseFaqAndSearch() throws Exception {
        CloudServer s = CloudTestSupport.initSdk();
        // The server lives for the whole sandbox, so both FAQ tables are emptied to make the
        // counts below exactly those of the rows added here.
        s.table("_FaqSection").clear();
        s.table("_FaqItem").clear();
        HelpRoutes help = HelpRoutes.of(s);
        // Billing gets order 2 and Account order 1, so the expected list Account, Billing shows
        // sorting by that number rather than by insertion.
        String billing = help.addSection("Billing", 2);
        String account = help.addSection("Account", 1);
        // Within Account the password question has order 1 and the name question order 0, so the
        // name question is listed first.
        help.addItem(account, "How do I reset my password?", "<p>Use the reset link.</p>", 1);
        help.addItem(account, "Can I change my name?", "<p>Yes, in the settings.</p>", 0);
        help.addItem(billing, "Refunds", "<p>Ask the store.</p>", 0);

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LASHelpCenter.openFaqs(game);
        final LASFaqListActivity faqs = open(LASFaqListActivity.class, shadowOf(game).getNextStartedActivity());
        final LASFaqListFragment sections = (LASFaqListFragment) faqs.fragment;
        // Sections load asynchronously; the list is read only once both rows are in.
        CloudTestSupport.idleUntil(() -> sections.getListAdapter().getCount() == 2);
        assertEquals("Account", title(sections.getListAdapter(), 0));
        assertEquals("Billing", title(sections.getListAdapter(), 1));

        // Position 0 is Account, so the question list opens for that section.
        sections.getListView().performItemClick(null, 0, 0);
        final LASQuestionListActivity questions = open(LASQuestionListActivity.class, shadowOf(faqs).getNextStartedActivity());
        final LASQuestionListFragment items = (LASQuestionListFragment) questions.fragment;
        CloudTestSupport.idleUntil(() -> items.getListAdapter().getCount() == 2);
        assertEquals("Can I change my name?", title(items.getListAdapter(), 0));

        // Position 1 is the password question, per the order asserted just above.
        items.getListView().performItemClick(null, 1, 0);
        LASQuestionDetailActivity detail = open(LASQuestionDetailActivity.class, shadowOf(questions).getNextStartedActivity());
        WebView web = (WebView) detail.findViewById(ResourcesUtils.id("las_webview"));
        // The answer page is loaded as HTML data that holds both the question title and its
        // content.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("How do I reset my password?") && html.contains("<p>Use the reset link.</p>"));

        SearchView search = (SearchView) MenuItemCompat.getActionView(
                shadowOf(faqs).getOptionsMenu().findItem(ResourcesUtils.id("las_action_search")));
        // Submitting the query (second argument true) starts the result screen, whose intent is
        // read next.
        search.setQuery("my password", true);
        Intent found = shadowOf(faqs).getNextStartedActivity();
        assertEquals(LASQuestionQueryResultActivity.class.getName(), found.getComponent().getClassName());
        final LASQuestionListFragment results = (LASQuestionListFragment) open(LASQuestionQueryResultActivity.class, found).fragment;
        // Only the password question matches "my password", so exactly one row is expected.
        CloudTestSupport.idleUntil(() -> results.getListAdapter().getCount() == 1);
        assertEquals("How do I reset my password?", title(results.getListAdapter(), 0));
    }
    private static int id(String name) {
        return ResourcesUtils.id(name);
    }

    /** The conversation screen of the current issue, once its messages are listed. */
    private static LASMessagesFragment conversation(final LASConversationActivity chat, final int messages) throws Exception {
        // The fragment, its list adapter and the exact message count are all checked, because the
        // adapter stays null until the conversation has loaded.
        CloudTestSupport.idleUntil(() -> LASConversationActivity.getAdapter(chat) != null
                && LASConversationActivity.getAdapter(chat).getListAdapter() != null
                && LASConversationActivity.getAdapter(chat).getListAdapter().getCount() == messages);
        return LASConversationActivity.getAdapter(chat);
    }

    /**
     * The new-issue form creates the issue with a drawn picture, its conversation sends a text, and a failed send
     * is sent again.
     */
    @Test
    public void contactSupport() throws Exception {
        CloudServer s = CloudTestSupport.initSdk();
        HelpRoutes help = HelpRoutes.of(s);
        // Opened with no intent; the test fills the new-issue form's fields before sending.
        final LASConversationActivity form = open(LASConversationActivity.class, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 20x20 PNG is written to help center storage as form.png and then handed to the
        // form as a drawing result, which attaches it to the new issue.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        LASHelpCenter.writeHcFile("form.png", png.toByteArray());
        form.onActivityResult(LASDrawingActivity.REQUEST_ATTACHMENT, Activity.RESULT_OK,
                new Intent().putExtra(LASDrawingActivity.EXTRA_FILE_NAME, "form.png"));
        ((EditText) form.findViewById(id("las_input_edName"))).setText("Ann");
        ((EditText) form.findViewById(id("las_edTitle"))).setText("The game does not start");
        shadowOf(form).clickMenuItem(id("las_action_send"));
        // The form finishes once the issue is saved, and only then is the issue id read back.
        CloudTestSupport.idleUntil(form::isFinishing);
        String issueId = LASHelpCenter.getIssueId();
        assertEquals("Ann", help.issue(issueId).getString("name"));
        assertEquals("CREATED", help.issue(issueId).getString("status"));
        // The saved attachment is a URL ending with the file name.
        assertTrue(help.issue(issueId).getJSONArray("attach").getString(0).endsWith("/form.png"));

        // After sending, the form started the conversation screen; that intent opens it.
        LASConversationActivity chat = open(LASConversationActivity.class, shadowOf(form).getNextStartedActivity());
        // Two messages are expected: the issue title as text, and the picture attached on the
        // form.
        LASMessagesFragment messages = conversation(chat, 2);
        assertEquals("The game does not start", ((LASMessage) messages.getListAdapter().getItem(0)).getContent());
        assertTrue(((LASMessage) messages.getListAdapter().getItem(1)).getAttachment().endsWith("/form.png"));
        EditText text = (EditText) chat.findViewById(id("las_input_edContent"));
        text.setText("It closes at once");
        chat.findViewById(id("las_input_btnSend")).performClick();
        // The sent text shows at once as item 2 while mIsSending is true; the wait lasts until the
        // server confirms it, after which it has a creation time.
        final LASMessage sent = (LASMessage) messages.getListAdapter().getItem(2);
        CloudTestSupport.idleUntil(() -> !sent.mIsSending);
        assertNotNull(sent.getCreatedAt());
        assertEquals("It closes at once", help.issue(issueId).getJSONArray("messages").getJSONObject(1).getString("content"));

        // The REST URL is moved to a local port nothing listens on, so the next send fails and the
        // message gets the failed mark.
        TestUtils.useRestServer("http://127.0.0.1:1/2.0");
        text.setText("Still closes");
        chat.findViewById(id("las_input_btnSend")).performClick();
        final LASMessage failed = (LASMessage) messages.getListAdapter().getItem(3);
        CloudTestSupport.idleUntil(() -> !failed.mIsSending);
        // A fresh row view is built for item 3 to find the failed mark's state.
        View failedMark = ResourcesUtils.find(messages.getListAdapter().getView(3, null, messages.getListView()), "las_ivSendFailed");
        assertEquals(View.VISIBLE, failedMark.getVisibility());
        // The real server is restored before the mark is tapped, so the resend can succeed.
        TestUtils.useRestServer(s.api());
        failedMark.performClick();
        // mIsSending turns false after a failure too, so a set creation time is what proves the
        // resend went through.
        CloudTestSupport.idleUntil(() -> !failed.mIsSending && failed.getCreatedAt() != null);
        assertEquals("Still closes", help.issue(issueId).getJSONArray("messages").getJSONObject(2).getString("content"));
    }

    /**
     * Issue status: a resolved issue asks "resolved?"; yes saves CLOSE_BY_APP_USER and asks for a score, then offers a
     * new issue, which clears the current one. A rejected issue offers to reopen it, which saves IN_PROGRESS.
     */
    @Test
    public void issueStatusChanges() throws Exception {
        CloudServer s = CloudTestSupport.initSdk();
        HelpRoutes help = HelpRoutes.of(s);
        // A one-element array lets the lambda record that the score callback ran.
        final boolean[] scored = {false};
        LASHelpCenter.setOnScoreClickedCallback(() -> scored[0] = true);
        final String issueId = createIssue("Lost my coins");

        // The status is set on the server before the screen opens, so the conversation reads
        // RESOLVED when it loads.
        help.agentStatus(issueId, "RESOLVED");
        LASConversationActivity chat = open(LASConversationActivity.class, null);
        conversation(chat, 1);
        TextView hint = (TextView) chat.findViewById(id("las_tvActionHint"));
        assertEquals(ResourcesUtils.str("las_hc_msg_isResolved"), hint.getText().toString());
        // While the issue is resolved, the message input is hidden and only the action button
        // answers.
        assertEquals(View.GONE, chat.findViewById(id("las_input_msgContainer")).getVisibility());
        chat.findViewById(id("las_btnAction01")).performClick();
        CloudTestSupport.idleUntil(() -> "CLOSE_BY_APP_USER".equals(help.issue(issueId).getString("status")));
        // The status update shows the score dialog as a fragment tagged "score"; idling lets it
        // appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog score = ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("score")).getDialog();
        score.findViewById(id("las_dialog_btnLeft")).performClick();
        assertTrue(scored[0]);
        // After scoring, the hint offers a new issue and the same action button now starts one.
        assertEquals(ResourcesUtils.str("las_hc_msg_createNewIssue"), hint.getText().toString());
        // An SDK setting is stored before the current issue is dropped, so the check below can
        // show it survives.
        PreferencesUtils.putString(chat, LASConfig.getPreferencesTag(), "installationId", "installation-1");
        chat.findViewById(id("las_btnAction01")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(LASHelpCenter.getIssueId());
        // Dropping the current issue keeps the SDK's own settings.
        assertEquals("installation-1", PreferencesUtils.getString(chat, LASConfig.getPreferencesTag(), "installationId", null));
        // The new-issue form's title field is present again, so the screen switched to a new
        // issue.
        assertNotNull(chat.findViewById(id("las_edTitle")));

        final String rejectedId = createIssue("Cannot log in");
        // REJECTED is set on the server before the screen opens, so the reopen offer is shown when
        // it loads.
        help.agentStatus(rejectedId, "REJECTED");
        LASConversationActivity rejected = open(LASConversationActivity.class, null);
        conversation(rejected, 1);
        assertEquals(ResourcesUtils.str("las_hc_msg_isReopened"),
                ((TextView) rejected.findViewById(id("las_tvActionHint"))).getText().toString());
        rejected.findViewById(id("las_btnAction01")).performClick();
        CloudTestSupport.idleUntil(() -> "IN_PROGRESS".equals(help.issue(rejectedId).getString("status")));
        // Reopening brings the message input back.
        assertEquals(View.VISIBLE, rejected.findViewById(id("las_input_msgContainer")).getVisibility());
    }

    /** The device's pictures as MediaStore lists them: one picture, id 7. */
    public static class Pictures extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider itself; the test sets the path before
         * registering it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Whatever columns are asked for, the one row holds 7 and then the path, so it assumes
            // the query lists the id column first and the path column second.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{7, path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A picture from the album is drawn on, undone, recoloured and sent into the conversation, then shown full
     * screen; an FAQ link from support opens the item.
     */
    @Test
    public void albumDrawingImageAndFaqLink() throws Exception {
        CloudServer s = CloudTestSupport.initSdk();
        HelpRoutes help = HelpRoutes.of(s);
        String issueId = createIssue("Screen is black");
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Pictures.path = picture.getPath();
        // Registered under the "media" authority, so the album's media queries reach this
        // provider.
        Robolectric.setupContentProvider(Pictures.class, "media");

        LASConversationActivity chat = open(LASConversationActivity.class, null);
        LASMessagesFragment messages = conversation(chat, 1);
        // The album button shows the picture grid, built after the main looper idles.
        chat.findViewById(id("las_input_ibAlbum")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView album = (GridView) chat.findViewById(id("las_gridView"));
        View cell = album.getAdapter().getView(0, null, album);
        assertEquals(0xfff5f5f5, ((ColorDrawable) cell.getBackground()).getColor());
        // Tapping the one picture starts drawing for a result, with the picture path in the
        // intent.
        album.performItemClick(null, 0, 0);
        Intent drawIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(picture.getPath(), drawIntent.getStringExtra(LASDrawingFragment.EXTRA_PATH));

        LASDrawingActivity drawing = open(LASDrawingActivity.class, drawIntent);
        LASDrawingFragment draw = (LASDrawingFragment) drawing.fragment;
        PaintImageView paint = LASDrawingFragment.getPaintImageView(draw);
        // A stroke enables the rubber, and undoing the only stroke disables it again.
        stroke(paint);
        View rubber = drawing.findViewById(id("las_btnRubber"));
        assertTrue(rubber.isEnabled());
        rubber.performClick();
        assertFalse(paint.isDrawed() || rubber.isEnabled());
        // A second stroke leaves a drawing for the colour change and the send.
        stroke(paint);
        drawing.findViewById(id("las_btnColorSelector")).performClick();
        ((ViewGroup) drawing.findViewById(id("las_pallet_container"))).getChildAt(1).performClick();
        assertEquals(Color.parseColor("#1E88E5"), paint.getColor());
        // Sending ends the drawing screen with RESULT_OK and the same file name as the album
        // picture.
        shadowOf(drawing).clickMenuItem(id("las_action_send"));
        assertEquals(Activity.RESULT_OK, shadowOf(drawing).getResultCode());
        Intent drawn = shadowOf(drawing).getResultIntent();
        assertEquals("shot.png", drawn.getStringExtra(LASDrawingActivity.EXTRA_FILE_NAME));

        // The drawing result is handed back to the conversation, which sends it as message 1.
        shadowOf(chat).receiveResult(drawIntent, Activity.RESULT_OK, drawn);
        final LASMessage image = (LASMessage) messages.getListAdapter().getItem(1);
        CloudTestSupport.idleUntil(() -> !image.mIsSending);
        // The message's attachment must equal the URL the server stored for that message.
        String url = help.issue(issueId).getJSONArray("messages").getJSONObject(1).getJSONArray("attach").getString(0);
        assertEquals(url, image.getAttachment());
        // Tapping the image bubble opens the full-screen image screen, which must show a drawable.
        ResourcesUtils.find(messages.getListAdapter().getView(1, null, messages.getListView()), "las_ivChatBubble").performClick();
        LASImageDialogActivity full = open(LASImageDialogActivity.class, shadowOf(chat).getNextStartedActivity());
        assertNotNull(((ImageView) full.findViewById(id("las_dialog_ivImage"))).getDrawable());

        String section = help.addSection("Coins", 0);
        String item = help.addItem(section, "Where are my coins?", "<p>In the bank.</p>", 0);
        // The answer is a lasfaq link built from the item id, 0 and the encoded question title;
        // its bubble text ends with that title.
        help.agentReply(issueId, "lasfaq://" + item + "/0/" + Uri.encode("Where are my coins?"), null);
        LASConversationActivity again = open(LASConversationActivity.class, null);
        // Three messages: the issue title, the sent image and the link answer.
        LASMessagesFragment answers = conversation(again, 3);
        TextView link = (TextView) ResourcesUtils.find(answers.getListAdapter().getView(2, null, answers.getListView()), "las_tvChatBubble");
        assertTrue(link.getText().toString().endsWith("Where are my coins?"));
        link.performClick();
        final LASFaqDialogActivity faq = open(LASFaqDialogActivity.class, shadowOf(again).getNextStartedActivity());
        // The FAQ screen loads the item asynchronously; the wait lasts until the detail fragment
        // has a view.
        CloudTestSupport.idleUntil(() -> faq.fragment instanceof LASQuestionDetailFragment && faq.fragment.getView() != null);
        WebView web = (WebView) faq.findViewById(id("las_webview"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>In the bank.</p>"));
    }

    /** A finger stroke on the picture, and the frame that draws it. */
    private static void stroke(PaintImageView paint) {
        // Down at (5, 5), move to (30, 20), up there, 10 ms apart: one stroke inside the 60x40
        // picture.
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 20, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 30, 20, 0));
        // Drawing one frame onto a canvas of the picture's size renders the stroke.
        paint.draw(new Canvas(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
    }

    /**
     * The unread count is the number of support answers since the conversation was last seen (-1 without any);
     * the FAQ screens show it on the contact badge, with an alert only while alerts are allowed.
     */
    @Test
    public void unreadCountAndAlertSwitch() throws Exception {
        CloudServer s = CloudTestSupport.initSdk();
        HelpRoutes help = HelpRoutes.of(s);
        // Before any issue exists, the count is -1.
        assertEquals(-1, unread());
        String issueId = createIssue("Where are my coins?");
        help.agentReply(issueId, "We are looking", null);
        help.agentReply(issueId, "They are back", null);
        // Both agent replies are unread.
        assertEquals(2, unread());

        ActivityController<LASConversationActivity> seen = start(LASConversationActivity.class, null);
        conversation(seen.get(), 3);
        // Pausing the conversation after its three messages loaded marks them seen, and the count
        // returns to -1.
        seen.pause();
        assertEquals(-1, unread());
        help.agentReply(issueId, "Anything else?", null);
        // One reply after the conversation was seen counts as one.
        assertEquals(1, unread());

        LASHelpCenter.allowAlertNewMessage(false);
        // The latest dialog is remembered so the checks below can tell whether a new alert
        // appeared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        LASFaqListActivity quiet = open(LASFaqListActivity.class, null);
        final TextView badge = (TextView) MenuItemCompat.getActionView(shadowOf(quiet).getOptionsMenu()
                .findItem(id("las_action_contact"))).findViewById(id("las_action_tvMessageCount"));
        // The badge waits for the asynchronous count and shows "1".
        CloudTestSupport.idleUntil(() -> "1".equals(badge.getText().toString()));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        LASHelpCenter.allowAlertNewMessage(true);
        open(LASFaqListActivity.class, null);
        // With alerts allowed, opening the FAQ list shows a new-message alert.
        CloudTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals(ResourcesUtils.str("las_hc_msg_notifyHasNewMessage"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With the server out of reach, the question list and an answer open; their unread checks show nothing.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        TestUtils.useRestServer("http://127.0.0.1:" + closed.getLocalPort() + "/2.0");
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // Both screens open without server data, from a section id and from title and content
        // extras.
        open(LASQuestionListActivity.class, new Intent().putExtra("sectionId", "none"));
        open(LASQuestionDetailActivity.class, new Intent().putExtra(LASQuestionDetailFragment.EXTRA_TITLE, "Refunds")
                .putExtra(LASQuestionDetailFragment.EXTRA_CONTENT, "<p>Ask the store.</p>"));
        // The count request fails, and the value handed to the callback with the error is -1.
        assertEquals(-1, unread());
        // Half a second of idling lets any late answer arrive, yet no new alert appears.
        idleFor(500);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Lets the main looper run what arrives for the given real time. */
    private static void idleFor(long millis) throws Exception {
        // Real time passes between idles, so replies from background threads get posted and run.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static int unread() throws Exception {
        // await, not get, so the count is returned even when the callback also reports an error,
        // as in the offline case.
        final CloudTestSupport.Result<Integer> count = new CloudTestSupport.Result<Integer>();
        LASHelpCenter.getMessageCountInBackground(new CountCallback() {
            @Override
            public void done(int n, LASException e) {
                count.set(n, e);
            }
        });
        return count.await().value;
    }

    /** Message polling: an answer given while the conversation is open is added once, with a toast. */
    @Test
    public void answersArePolledOnce() throws Exception {
        CloudServer s = CloudTestSupport.initSdk();
        // A fresh issue whose only message is its title.
        String issueId = createIssue("Music is too loud");
        LASConversationActivity chat = open(LASConversationActivity.class, null);
        LASMessagesFragment messages = conversation(chat, 1);
        // The reply is added on the server after the conversation loaded, so only polling can
        // bring it in.
        HelpRoutes.of(s).agentReply(issueId, "Turn it down in the settings", null);
        conversation(chat, 2);
        assertEquals("Turn it down in the settings", ((LASMessage) messages.getListAdapter().getItem(1)).getContent());
        // The polled answer is also announced with a toast.
        assertEquals(ResourcesUtils.str("las_hc_msg_notifyHasNewMessage"), ShadowToast.getTextOfLatestToast());
        // Four seconds of further polling must not add the same answer again.
        idleFor(4000);
        assertEquals(2, messages.getListAdapter().getCount());
    }

    /** Creates an issue through the SDK and makes it the current one; returns its id. */
    private static String createIssue(String title) throws Exception {
        // The current issue is cleared first, so the save creates a new issue instead of updating
        // an old one.
        LASHelpCenter.setCurrentIssue(null);
        LASIssue issue = new LASIssue();
        issue.setName("Ann");
        issue.setTitle(title);
        issue.setStatus(LASIssue.Status.CREATED);
        final CloudTestSupport.Result<Void> saved = new CloudTestSupport.Result<Void>();
        LASIssueManager.saveInBackground(issue, new SaveCallback() {
            @Override
            public void done(LASException e) {
                saved.set(null, e);
            }
        });
        // get fails the test if the save reported an error.
        saved.get();
        // Made current so that conversation screens opened with a null intent show this issue.
        LASHelpCenter.setCurrentIssue(issue);
        return issue.getObjectId();
    }
}
