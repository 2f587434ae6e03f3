/*
 * Click handler for the congratulation dialog that AdDismissClickCallback shows: it dismisses that
 * dialog and then finishes the ad activity held by the parent callback.
 */
package unnamed;

import as.leap.AdActiveDialog;
import as.leap.AdCongratulationDialog;

class ClickDismissCallback implements AdActiveDialog.ClickCallback {

    final AdDismissClickCallback parent;
    final AdCongratulationDialog dialog;

    ClickDismissCallback(AdDismissClickCallback parent, AdCongratulationDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick() {
        dialog.dismiss();
        parent.activity.finish();
    }

}
