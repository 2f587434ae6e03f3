/*
 * Merges newly fetched messages into an open conversation. The result is dropped if the host
 * activity is gone or finishing, and an error is only logged. New messages are appended only when
 * the last-fetched or last-checked time is unset or the two differ. After appending, the newest
 * message's creation time becomes both values, the list is refreshed, and a "new message" toast is
 * shown. An empty result changes nothing.
 */
package unnamed;

import as.leap.LASLog;
import as.leap.LASMessage;
import as.leap.LASMessagesFragment;
import as.leap.callback.FindCallback;
import as.leap.exception.LASException;
import as.leap.utils.ResourcesUtils;
import as.leap.utils.ToastUtils;

import java.util.Date;
import java.util.List;

public class FindNewMessagesCallback extends FindCallback<LASMessage> {
    final LASMessagesFragment fragment;

    public FindNewMessagesCallback(LASMessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void done(List<LASMessage> messages, LASException e) {
        if (LASMessagesFragment.getHostActivity(fragment) == null || LASMessagesFragment.getHostActivity(fragment).isFinishing()) {
            return;
        }
        if (e != null) {
            LASLog.e(LASMessagesFragment.getLogTag(fragment), e);
        } else {
            // Once a batch has been merged both times are equal, so later results are skipped here
            // until either time changes.
            if (LASMessagesFragment.getLastFetchedAt(fragment) == null || LASMessagesFragment.getLastCheckedAt(fragment) == null ||
                    LASMessagesFragment.getLastFetchedAt(fragment).getTime() != LASMessagesFragment.getLastCheckedAt(fragment).getTime()) {
                if (messages.size() > 0) {
                    // The last element is taken as the newest, so this relies on the fetch
                    // returning messages in ascending creation order.
                    LASMessagesFragment.setLastCheckedAt(fragment, messages.get(messages.size() - 1).getCreatedAt());
                    LASMessagesFragment.getMessages(fragment).addAll(messages);
                    LASMessagesFragment.getAdapter(fragment).notifyDataSetChanged();
                    // A copy of the checked time is stored, so the two fields never share one Date
                    // instance.
                    LASMessagesFragment.setLastFetchedAt(fragment, new Date(LASMessagesFragment.getLastCheckedAt(fragment).getTime()));
                    ToastUtils.showToast(LASMessagesFragment.getHostActivity(fragment), ResourcesUtils.str("las_hc_msg_notifyHasNewMessage"));
                }
            }
        }
    }
}
