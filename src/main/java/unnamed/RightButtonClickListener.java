package unnamed;

import android.view.View;

import as.leap.LASDialogFragment;

/**
 * Right button of LASDialogFragment: goes to the callback, or closes the dialog when there is none.
 */
public class RightButtonClickListener implements View.OnClickListener {
    final LASDialogFragment dialog;

    public RightButtonClickListener(LASDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        LASDialogFragment.DialogActionCallback callback = LASDialogFragment.getDialogActionCallback(dialog);
        // When a callback is set the dialog is not dismissed here; closing it is left to the
        // callback.
        if (callback != null) {
            callback.onDialogRightButtonClicked(dialog.getDialog());
        } else {
            dialog.dismiss();
        }
    }
}
