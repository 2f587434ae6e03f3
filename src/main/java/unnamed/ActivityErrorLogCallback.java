/*
 * Save callback that logs any save failure under the conversation activity's log tag; a successful
 * save, signalled by a null exception, does nothing.
 */
package unnamed;

import as.leap.LASConversationActivity;
import as.leap.LASLog;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

public class ActivityErrorLogCallback extends SaveCallback {

    final LASConversationActivity activity;

    public ActivityErrorLogCallback(LASConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(LASException e) {
        if (e != null) {
            LASLog.e(LASConversationActivity.getLogTag(), e);
        }
    }

}
