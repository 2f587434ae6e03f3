/*
 * Shows one issue's conversation as a list and keeps it current while the screen is up. Once the
 * activity is created, it shows the list's progress state and loads the issue through
 * LASIssueManager with LoadIssueCallback. On resume, a Timer runs PollTimerTask, which works with
 * FindNewMessagesCallback and reads and writes the fetch state through the static accessors.
 * Messages live in one shared list that MessageAdapter draws as left or right bubbles holding
 * text, FAQ links or images, along with sending and failed indicators. The host must be an
 * LASActivity implementing both callback interfaces, and the last check time is saved on pause.
 */
package as.leap;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ArrowKeyMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import as.leap.utils.BitmapUtils;
import as.leap.utils.LASUtils;
import as.leap.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import unnamed.FaqLinkClickListener;
import unnamed.FindNewMessagesCallback;
import unnamed.ImageBubbleClickListener;
import unnamed.ImageLoadListener;
import unnamed.LoadIssueCallback;
import unnamed.PollTimerTask;
import unnamed.SendFailedClickListener;

public class LASMessagesFragment extends ListFragment {
    private LASActivity activity;
    private FindIssueCallback findIssueCallback;
    private ClickChatBubbleCallback clickChatBubbleCallback;

    /**
     * Created in the constructor and handed to the adapter, so the adapter, updateUI and the
     * callbacks reached through getMessages all share this one instance. Any change to it needs an
     * adapter notification before the list shows it.
     */
    private List<LASMessage> messages;
    private MessageAdapter adapter;
    private ImageLoader imageLoader;

    private String issueId;
    private String issueLangCode;
    /**
     * Created in startPolling and cancelled only in onDestroy, so polling continues while paused;
     * the task can consult the resumed flag.
     */
    private Timer refreshTimer;
    /**
     * Passed to findNewMessages as the point to search from, and saved through LASHelpCenter in
     * onPause; it is null until a callback sets it.
     */
    private Date lastCheckedAt;
    /**
     * Cleared in onCreate and before each fetch; only the callbacks set it through
     * setLastFetchedAt.
     */
    private Date lastFetchedAt;
    private boolean fetchPending;

    private String TAG = LASMessagesFragment.class.getName();
    /**
     * Volatile because the poll task reads it on the Timer thread while lifecycle methods write it
     * on the main thread.
     */
    private volatile boolean resumed;
    public static final String EXTRA_ISSUE_ID = "issueId";
    public static final String EXTRA_ISSUE_LANGUAGE = "issueLangCode";


    public LASMessagesFragment() {
        messages = new ArrayList<LASMessage>();
    }

    // Accessors used by the listener and callback classes in the unnamed package
    public static Date setLastCheckedAt(LASMessagesFragment fragment, Date lastCheckedAt) {
        fragment.lastCheckedAt = lastCheckedAt;
        return lastCheckedAt;
    }

    public static boolean isResumedFlag(LASMessagesFragment fragment) {
        return fragment.resumed;
    }

    public static boolean setFetchPending(LASMessagesFragment fragment, boolean fetchPending) {
        fragment.fetchPending = fetchPending;
        return fetchPending;
    }

    public static Date setLastFetchedAt(LASMessagesFragment fragment, Date lastFetchedAt) {
        fragment.lastFetchedAt = lastFetchedAt;
        return lastFetchedAt;
    }

    public static boolean isFetchPending(LASMessagesFragment fragment) {
        return fragment.fetchPending;
    }

    /**
     * Clears lastFetchedAt and starts a new findNewMessages request.
     */
    public static void requestNewMessages(LASMessagesFragment fragment) {
        fragment.fetchNewMessages();
    }

    public static LASActivity getHostActivity(LASMessagesFragment fragment) {
        return fragment.activity;
    }

    public static String getLogTag(LASMessagesFragment fragment) {
        return fragment.TAG;
    }

    public static Date getLastFetchedAt(LASMessagesFragment fragment) {
        return fragment.lastFetchedAt;
    }

    public static Date getLastCheckedAt(LASMessagesFragment fragment) {
        return fragment.lastCheckedAt;
    }

    public static List getMessages(LASMessagesFragment fragment) {
        return fragment.messages;
    }

    public static MessageAdapter getAdapter(LASMessagesFragment fragment) {
        return fragment.adapter;
    }

    public static FindIssueCallback getFindIssueCallback(LASMessagesFragment fragment) {
        return fragment.findIssueCallback;
    }

    public static ClickChatBubbleCallback getClickChatBubbleCallback(LASMessagesFragment fragment) {
        return fragment.clickChatBubbleCallback;
    }

    public static String getIssueLangCode(LASMessagesFragment fragment) {
        return fragment.issueLangCode;
    }

    /**
     * @param langCode The language code of the issue, stored under {@link LASMessagesFragment#EXTRA_ISSUE_LANGUAGE}.
     */
    public static LASMessagesFragment newInstance(String issueId, String langCode) {

        // The id and language travel in the arguments Bundle, which onCreate reads back, so they
        // survive the fragment being recreated.
        LASMessagesFragment f = new LASMessagesFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_ISSUE_ID, issueId);
        args.putString(EXTRA_ISSUE_LANGUAGE, langCode);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Resets fetch state on every creation.
        fetchPending = false;
        lastFetchedAt = null;

        Bundle args = getArguments();
        if (args != null) {
            issueId = args.getString(EXTRA_ISSUE_ID);
            issueLangCode = args.getString(EXTRA_ISSUE_LANGUAGE);
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        // The host must be an LASActivity, or this cast throws ClassCastException. The adapter
        // wraps the shared messages list, and the default ListFragment view is kept.
        activity = (LASActivity) getActivity();
        imageLoader = LASUtils.getImageLoader(getActivity());
        adapter = new MessageAdapter(activity, messages);
        setListAdapter(adapter);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setListShown(false) shows the ListFragment progress indicator until the list is shown
        // again. Loading starts here, after the list view exists, so callbacks can use it.
        getListView().setDividerHeight(0);
        setListShown(false);

        // setOverScrollMode exists from API 9, hence the version check and the TargetApi
        // annotation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        loadIssue();
    }

    private void startPolling() {
        // onResume runs on every return to the screen, and this guard keeps a single timer alive.
        if (refreshTimer != null) return;

        PollTimerTask updateOldMessages = new PollTimerTask(this);
        refreshTimer = new Timer();
        // The first poll runs 5000 ms after scheduling, then one every 3000 ms.
        refreshTimer.schedule(updateOldMessages, 5000, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        // Saves the time only when a check has happened.
        if (lastCheckedAt != null) {
            LASHelpCenter.saveLastMessageTime(lastCheckedAt);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        startPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further PollTimerTask runs, and nulling lets startPolling create a
        // fresh timer.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void fetchNewMessages() {
        // lastCheckedAt is null before the first check, so the first request passes null.
        lastFetchedAt = null;
        LASIssueManager.findNewMessages(issueId, lastCheckedAt, new FindNewMessagesCallback(this));
    }

    private void loadIssue() {
        LASIssueManager.getInBackground(issueId, new LoadIssueCallback(this));
    }

    public void updateUI(LASMessage message) {
        // Touches the adapter and the ListView, so it must run on the main thread. With a count of
        // 1, position 0 gets selected.
        messages.add(message);
        adapter.notifyDataSetChanged();
        // Scroll to the last item
        getListView().setSelection(getListView().getCount() - 1);
    }

    public void updateList() {
        // notifyDataSetInvalidated makes the list rebuild its views, unlike notifyDataSetChanged
        // in updateUI.
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement both interfaces, or attaching throws
        // ClassCastException.
        findIssueCallback = (FindIssueCallback) activity;
        clickChatBubbleCallback = (ClickChatBubbleCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared on detach so the fragment holds no reference to the old activity.
        findIssueCallback = null;
        clickChatBubbleCallback = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // The home (up) button closes the whole activity and consumes the event.
            case android.R.id.home:
                consumed = true;
                activity.finish();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    public interface FindIssueCallback {
        void onIssueFind(List<LASIssue> data);
    }

    public interface ClickChatBubbleCallback{
        void onClickImageBubble(LASMessage message);
    }

    public class MessageAdapter extends ArrayAdapter<LASMessage> {
        /**
         * Exposes the outer fragment to listener classes that only receive the adapter.
         */
        public final LASMessagesFragment fragment = LASMessagesFragment.this;

        public MessageAdapter(Context context, List<LASMessage> objects) {
            // The resource id is 0 because getView inflates its own layouts.
            super(context, 0, objects);
        }

        @Override
        public View getView( int position, View convertView,  ViewGroup parent) {
            final LASMessage message = getItem(position);

            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                // The side is picked only when a new view is inflated. Recycled views still match
                // because getItemViewType splits items the same way, so a right-hand view is only
                // reused for self messages.
                int layoutId = message.mFromSelf? ResourcesUtils.layout("las_hc_msg_right"): ResourcesUtils.layout("las_hc_msg_left");
                convertView = getActivity().getLayoutInflater().inflate(layoutId, parent, false);
                vh.imageBubble = (ImageView) ResourcesUtils.find(convertView, "las_ivChatBubble");
                vh.textBubble = (TextView) ResourcesUtils.find(convertView, "las_tvChatBubble");
                vh.sendTime = (TextView) ResourcesUtils.find(convertView, "las_tvSendTime");
                vh.sendProgress = (ProgressBar) ResourcesUtils.find(convertView, "las_pbSendProgress");
                vh.sendFailedIcon = (ImageView) ResourcesUtils.find(convertView, "las_ivSendFailed");
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // "hh" is a 12-hour field with no AM/PM marker, so 14:05 displays as 02:05.
            if (message.getCreatedAt() != null) {
                String time;
                time = (String) DateFormat.format("yyyy/MM/dd hh:mm", message.getCreatedAt());
                vh.sendTime.setText(time);
                vh.sendTime.setVisibility(View.VISIBLE);
            } else {
                vh.sendTime.setVisibility(View.GONE);
            }

            // Recycled views may still show the icon from an earlier message.
            vh.sendFailedIcon.setVisibility(View.GONE);  // Reset default show status

            bindMessage(vh, message);

            return convertView;
        }

        private void bindMessage(ViewHolder vh, LASMessage message) {
            // getType returns only the two handled values, so the default branch is never taken.
            switch (message.getType()) {
                case LASMessage.MESSAGE_TEXT:
                    bindTextMessage(vh, message);
                    break;
                case LASMessage.MESSAGE_ATTACHMENT:
                    bindImageMessage(vh, message);
                    break;
                default:
                    break;
            }
        }

        /**
         * Hands the message and the optional cached bytes (null for text or uncached images) to
         * SendFailedClickListener.
         */
        private void showSendFailed(final ViewHolder vh, final LASMessage message,final byte[] localCache) {
            vh.sendFailedIcon.setVisibility(View.VISIBLE);
            vh.sendFailedIcon.setOnClickListener(new SendFailedClickListener(this, message, localCache));
        }

        private void bindImageMessage(final ViewHolder vh, final LASMessage message) {
            // The placeholder and the cleared listener stop a recycled view from showing the
            // previous message's image or running its click handler.
            vh.textBubble.setVisibility(View.GONE);
            vh.imageBubble.setVisibility(View.VISIBLE);
            vh.imageBubble.setImageDrawable(ResourcesUtils.drawable("las_hc_icon_loadingpic"));
            vh.imageBubble.setOnClickListener(null);

            // A local cached file takes priority over the URL and is read and decoded on the
            // calling thread.
            if (message.isCached()) {
                byte[] bytes = LASHelpCenter.readHcFile(message.getLocalCachedFileName());
                Bitmap bitmap = BitmapUtils.decodeByArray(getActivity(), bytes);
                vh.imageBubble.setImageBitmap(bitmap);
            }else if (message.mAttachment != null) {
                String url;
                if (message.mAttachment.startsWith("http")) {
                    url = message.mAttachment;
                } else {
                    url = "http://" + message.mAttachment;
                }

                // Passes 0 for both the default and the error image resource ids.
                imageLoader.get(url, createImageListener(message, vh.imageBubble, 0, 0));
            }

            if (message.mIsSending) {
                vh.sendProgress.setVisibility(View.VISIBLE);
            } else {
                vh.sendProgress.setVisibility(View.GONE);

                // Once sending has finished, a missing time marks the send as failed. getCreatedAt
                // already applied its fallbacks, so only a message with no time at all counts.
                if (message.getCreatedAt() == null) {
                    if(message.isCached()){
                        byte[] localCache = LASHelpCenter.readHcFile(message.getLocalCachedFileName());
                        showSendFailed(vh, message, localCache);
                    }else{
                        showSendFailed(vh, message, null);
                    }
                } else {
                    vh.sendFailedIcon.setVisibility(View.GONE);
                }

                // The bubble becomes clickable only after sending finishes.
                vh.imageBubble.setOnClickListener(new ImageBubbleClickListener(this, vh, message));
            }
        }

        private ImageLoader.ImageListener createImageListener(final LASMessage message, final ImageView imageView, final int defaultImageResId, final int errorImageResId){
            return new ImageLoadListener(this, message, errorImageResId, imageView, defaultImageResId);
        }

        private void bindTextMessage(final ViewHolder vh, final LASMessage message) {
            // Reaches here when both the attachment and the cached name are null, so content must
            // be non-null or startsWith throws.
            String attachmentStr = message.getContent();
            if (attachmentStr.startsWith("lasfaq://")) {
                String[] arr = attachmentStr.split("/");
                String faqId = arr[0] + "/" + arr[1] + "/" + arr[2] + "/" + arr[3];
                String faqTitle = Uri.decode(arr[4]);
                // Both values are HTML-encoded so characters in them cannot add markup to the link
                // built here.
                Spanned result = Html.fromHtml(ResourcesUtils.str("las_hc_hint_faq") + "<a href='" + TextUtils.htmlEncode(faqId) + "'>" + TextUtils.htmlEncode(faqTitle) + "</a>");
                vh.textBubble.setText(result);
                vh.textBubble.setOnClickListener(new FaqLinkClickListener(this,faqId));
            } else {
                vh.textBubble.setText(message.getContent());
            }

            // These flags and the movement method are set on every bind because recycled views may
            // come from either branch above.
            vh.textBubble.setFocusableInTouchMode(true);
            vh.textBubble.setFocusable(true);
            vh.textBubble.setClickable(true);
            vh.textBubble.setLongClickable(true);
            vh.textBubble.setMovementMethod(ArrowKeyMovementMethod.getInstance());
            vh.textBubble.setText(vh.textBubble.getText(), TextView.BufferType.SPANNABLE);
            vh.textBubble.setVisibility(View.VISIBLE);
            vh.imageBubble.setVisibility(View.GONE);

            // Text messages never carry cached bytes, so a failure always passes null.
            if (message.mIsSending) {
                vh.sendProgress.setVisibility(View.VISIBLE);
            } else {
                vh.sendProgress.setVisibility(View.GONE);
                if (message.getCreatedAt() == null) {
                    showSendFailed(vh, message, null);
                } else {
                    vh.sendFailedIcon.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Self messages are type 0 and others type 1; the result must stay below
            // getViewTypeCount.
            return getItem(position).mFromSelf ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Holds the views found once per inflated row so recycled rows skip repeated lookups.
         */
        public class ViewHolder {
            public TextView textBubble;
            public ImageView imageBubble;
            public TextView sendTime;
            public ProgressBar sendProgress;
            public ImageView sendFailedIcon;

            private ViewHolder() {}
        }
    }
}
