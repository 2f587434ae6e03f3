/*
 * Click handler that calls cancel() on the AdDialog it was given, so tapping the attached view
 * cancels that dialog.
 */
package unnamed;

import android.view.View;

import as.leap.AdDialog;

/**
 * Handling dialog close behavior
 */
public class AdDialogCloseListener implements View.OnClickListener {
    final AdDialog dialog;

    public AdDialogCloseListener(AdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
