/*
 * Passes a dialog cancel to the interstitial callback of the ad dialog given at construction, and
 * does nothing when that dialog has no callback; the DialogInterface argument is not used.
 */
package unnamed;

import android.content.DialogInterface;

import as.leap.AdDialog;

public class AdDialogCancelListener implements DialogInterface.OnCancelListener {

    final AdDialog dialog;

    public AdDialogCancelListener(AdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (AdDialog.getInterstitialCallback(this.dialog) != null) {
            AdDialog.getInterstitialCallback(this.dialog).onCanceled();
        }
    }
}
