package unnamed;

import android.view.View;

import as.leap.LASDialogFragment;

/**
 * Left button of LASDialogFragment: goes to the callback, or closes the dialog when there is none.
 */
public class LeftButtonClickListener implements View.OnClickListener {
    final LASDialogFragment dialog;

    public LeftButtonClickListener(LASDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // A set callback takes over the button entirely; the dialog stays open unless the callback
        // closes it.
        LASDialogFragment.DialogActionCallback callback = LASDialogFragment.getDialogActionCallback(dialog);
        if (callback != null) {
            callback.onDialogLeftButtonClicked(dialog.getDialog());
        } else {
            dialog.dismiss();
        }
    }
}
