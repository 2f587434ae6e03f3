/*
 * Click handler for the dialog's close button: it dismisses the dialog and reports the flow as
 * cancelled to the dialog's result handler.
 */
package unnamed;

import android.view.View;

import as.leap.external.social.common.OAuthDialog;

public class OAuthDialogCloseListener  implements View.OnClickListener{
    final OAuthDialog dialog;

    public OAuthDialogCloseListener(OAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        OAuthDialog.resultHandlerOf(dialog).onCancel();
    }
}
