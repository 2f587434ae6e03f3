/*
 * Shows one help-center question in a WebView by filling a fixed HTML page with the title and
 * content passed as fragment arguments. newInstance packs the values into the argument bundle,
 * onCreate unpacks them, onCreateView creates the action provider that the options menu later
 * uses, and onViewCreated renders the page. Outside dialog mode, each resume looks for new
 * messages on the current issue, and the resumed flag tracks whether the fragment is in the
 * foreground.
 */
package as.leap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import as.leap.utils.ResourcesUtils;

import unnamed.HelpWebChromeClient;
import unnamed.DetailMessageCallback;
import unnamed.DetailWebViewClient;

/**
 * As question detail fragment which can display content of question. 
 *
 */
@SuppressWarnings("deprecation")
public class LASQuestionDetailFragment extends Fragment {

	private String title;
	private String content;
	private String userTemplate;
	private String currentTemplate;

	private LASActionProvider actionProvider;
	private LASActivity activity;
	/**
	 * Boxed Boolean that stays null until the first onResume or onPause, so getResumedFlag can
	 * return null; in dialog mode only onPause sets it.
	 */
	private Boolean resumed;
	private boolean isDialog = false;

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_IS_DIALOG = "isDialog";
	public static final String EXTRA_USER_TEMPLATE = "userTemplate";
	public static final String EXTRA_CURRENT_TEMPLATE = "currentTemplate";

	/**
	 * Static accessors for private state; the activity and action provider they return are null
	 * until onCreateView has run.
	 */
	public static LASActivity getHostActivity(
			LASQuestionDetailFragment detailFragment) {
		return detailFragment.activity;
	}

	public static Boolean getResumedFlag(
			LASQuestionDetailFragment detailFragment) {
		return detailFragment.resumed;
	}

	public static LASActionProvider getActionProvider(
			LASQuestionDetailFragment detailFragment) {
		return detailFragment.actionProvider;
	}

	/**
	 * Defaults to full-screen mode, which adds the contact menu action and the new-message check
	 * on resume.
	 */
	public static LASQuestionDetailFragment newInstance(String title,
			String content, String userTemplate, String currentTemplate) {
		return newInstance(title, content, userTemplate, currentTemplate, false);
	}

	public static LASQuestionDetailFragment newInstance(String title,
			String content, String userTemplate, String currentTemplate,
			boolean dialog) {

		LASQuestionDetailFragment fragment = new LASQuestionDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_TITLE, title);
		bundle.putString(EXTRA_CONTENT, content);
		bundle.putBoolean(EXTRA_IS_DIALOG, dialog);
		bundle.putString(EXTRA_USER_TEMPLATE, userTemplate);
		bundle.putString(EXTRA_CURRENT_TEMPLATE, currentTemplate);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		Bundle arguments = getArguments();
		// Arguments normally come from newInstance; without them, title and content fall back to
		// empty strings while both templates stay null.
		if(arguments != null) {

			title = arguments.getString(EXTRA_TITLE);
			content = arguments.getString(EXTRA_CONTENT);
			isDialog = arguments.getBoolean(EXTRA_IS_DIALOG);
			userTemplate = arguments.getString(EXTRA_USER_TEMPLATE);
			currentTemplate = arguments.getString(EXTRA_CURRENT_TEMPLATE);
		} else {
			title = "";
			content = "";
			isDialog = false;
			userTemplate = null;
			currentTemplate = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View result = null;
		// The cast requires the host to be an LASActivity; any other host throws
		// ClassCastException here.
		activity = (LASActivity) getActivity();
		actionProvider = new LASActionProvider(activity);
		result = inflater
				.inflate(
						ResourcesUtils.layout("las_hc_fragment_question_detail"), container, false);
		return result;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(19)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		WebView webView = (WebView) ResourcesUtils.find(view, "las_webview");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new DetailWebViewClient(this));
		webView.setWebChromeClient(new HelpWebChromeClient(this));

		// setOverScrollMode exists only from API 9, so older devices skip it.
		if (Build.VERSION.SDK_INT > 8) { // API 9+
			webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		final String pattern = "<!doctype html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, user-scalable=no, maximum-scale=1.0, initial-scale=1.0\"><title>Untitled Document</title><style type=\"text/css\">\n" + "#faq {\n" + "padding-top: 5pt; padding-left: 10pt; padding-right: 10pt;padding-bottom: 15pt;}\n" + "#faqtitle { font-size:18pt; color:#4a4a4a;}\n" + "#faqcontent { font-size:11pt; color:#4a4a4a;}p { word-break: break-all;  }\n" + "</style></head>\n" + "<body>\n" + "<div id='faqtitle'>{{title}}</div><div id=\"faqcontent\">{{content}}</div></body></html>";
		// Title and content are inserted verbatim, so any markup they hold is rendered as HTML; a
		// null value becomes an empty string.
		final String html = pattern.replace("{{title}}", title == null ? "" : title).replace("{{content}}", content == null ? "" : content);

		webView.loadDataWithBaseURL(null, html,
				"text/html", "utf-8", null);

		// Remote debugging of WebView contents is enabled only on API 19+ when TestUtils reports a
		// debug build; the setting applies to every WebView in the app.
		if (Build.VERSION.SDK_INT >= 19 && TestUtils.isDebug()) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isDialog) {
			resumed = true;
			// The message lookup runs only when the help center has a non-empty current issue id.
			String issueId = LASHelpCenter.getIssueId();
			if (!TextUtils.isEmpty(issueId)) {
				LASIssueManager.findNewMessages(issueId,
						new DetailMessageCallback(this));
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared in both modes, so the flag is false after any pause.
		resumed = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		actionProvider.provideMenu(inflater, menu);
		// Dialog mode gets the base menu without the contact action.
		if (!isDialog) {
			actionProvider.provideContact();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Only the home/up button is handled, by finishing the host activity; returning true marks
		// every selection as consumed.
		case android.R.id.home:
			activity.finish();
			break;
		}
		return true;
	}
}
