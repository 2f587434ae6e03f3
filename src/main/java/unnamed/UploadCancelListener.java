/*
 * When the dialog is cancelled, it cancels the file manager's work through LASFileManager and then
 * cancels the dialog itself.
 */
package unnamed;

import android.content.DialogInterface;

import as.leap.LASConversationActivity;
import as.leap.LASFileManager;

public class UploadCancelListener implements DialogInterface.OnCancelListener {

    final LASConversationActivity activity;

    public UploadCancelListener(LASConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LASFileManager.cancel();
        dialog.cancel();
    }

}
