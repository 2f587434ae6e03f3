/*
 * Dialog cancel listener that closes the progress dialog and the OAuth dialog, then reports
 * onCancel to the flow's result handler.
 */
package unnamed;

import android.content.DialogInterface;

import as.leap.external.social.common.OAuthDialog;

public class OAuthDialogCancelListener implements DialogInterface.OnCancelListener {
    final OAuthDialog dialog;
    final OAuthDialog.FlowResultHandler resultHandler;

    public OAuthDialogCancelListener(OAuthDialog dialog, OAuthDialog.FlowResultHandler resultHandler) {
        this.dialog = dialog;
        this.resultHandler = resultHandler;
    }

    @Override
    public void onCancel(DialogInterface di) {
        // Both dialogs are dismissed before the handler is told, so the handler runs with the UI
        // already closed.
        OAuthDialog.progressDialogOf(dialog).dismiss();
        this.dialog.dismiss();
        resultHandler.onCancel();
    }
}
