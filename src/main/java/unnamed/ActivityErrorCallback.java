/*
 * Save callback for the conversation activity that logs a failed save's exception under the
 * activity's log tag and does nothing when the save succeeds.
 */
package unnamed;

import as.leap.LASConversationActivity;
import as.leap.LASLog;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

public class ActivityErrorCallback extends SaveCallback {

    final LASConversationActivity activity;

    public ActivityErrorCallback(LASConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(LASException e) {
        if (e != null) {
            LASLog.e(LASConversationActivity.getLogTag(), e);
        }
    }

}
