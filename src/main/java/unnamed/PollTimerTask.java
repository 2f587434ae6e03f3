/*
 * Timer task that requests new messages for the fragment only while both its resumed flag and its
 * fetch-pending flag are set; LoadIssueCallback sets the latter after each load.
 */
package unnamed;

import as.leap.LASMessagesFragment;

import java.util.TimerTask;

public class PollTimerTask extends TimerTask {
    final LASMessagesFragment fragment;

    public PollTimerTask(LASMessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (LASMessagesFragment.isResumedFlag(fragment) && LASMessagesFragment.isFetchPending(fragment)) {
            LASMessagesFragment.requestNewMessages(fragment);
        }
    }
}
