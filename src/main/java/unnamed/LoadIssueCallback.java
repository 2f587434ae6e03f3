/*
 * Fills the message list from a loaded issue. If the host activity is gone or finishing it only
 * sets the fetch-pending flag. On error it logs, shows a not-found text and sets the flag. On
 * success it replaces the messages with those converted from the issue and records the newest
 * creation time as last-checked. It then reports the issue to the find callback, refreshes the
 * list and scrolls to the end.
 */
package unnamed;

import as.leap.LASIssue;
import as.leap.LASLog;
import as.leap.LASMessage;
import as.leap.LASMessagesFragment;
import as.leap.callback.GetCallback;
import as.leap.exception.LASException;
import as.leap.utils.ResourcesUtils;

import java.util.Arrays;
import java.util.List;

public class LoadIssueCallback extends GetCallback {
    final LASMessagesFragment fragment;

    public LoadIssueCallback(LASMessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void done(Object result, LASException e) {
        handleIssue((LASIssue) result, e);
    }

    public void handleIssue(LASIssue issue, LASException e) {
        if (LASMessagesFragment.getHostActivity(fragment) == null || LASMessagesFragment.getHostActivity(fragment).isFinishing()) {
            // The pending flag is set on every exit, and PollTimerTask requests new messages only
            // while it is set, so polling can begin whatever the outcome.
            LASMessagesFragment.setFetchPending(fragment, true);
            return;
        }
        fragment.setListShown(true);
        if (e != null) {
            LASLog.e(LASMessagesFragment.getLogTag(fragment), e);
            fragment.setEmptyText(ResourcesUtils.str("las_hc_msg_notFound"));
            LASMessagesFragment.setFetchPending(fragment, true);
            return;
        }
        LASMessagesFragment.getMessages(fragment).clear();
        List<LASMessage> messages = LASMessage.convertToMessages(issue);
        LASMessagesFragment.getMessages(fragment).addAll(messages);
        if (messages != null && messages.size() > 0) {
            LASMessagesFragment.setLastCheckedAt(fragment, messages.get(messages.size() - 1).getCreatedAt());
        }
        LASMessagesFragment.getFindIssueCallback(fragment).onIssueFind(Arrays.asList(issue));
        LASMessagesFragment.getAdapter(fragment).notifyDataSetChanged();
        // Selecting position count - 1 shows the newest message at the bottom; with no rows the
        // position is -1.
        fragment.getListView().setSelection(fragment.getListView().getCount() - 1);
        LASMessagesFragment.setFetchPending(fragment, true);
    }
}
