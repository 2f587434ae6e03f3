/*
 * Forwards every click on its view to the click callback that
 * AdCongratulationDialog.getClickCallback returns for the dialog given at construction.
 */
package unnamed;

import android.view.View;

import as.leap.AdCongratulationDialog;

public class AdCongratulationClickListener implements View.OnClickListener {
    final AdCongratulationDialog dialog;

    public AdCongratulationClickListener(AdCongratulationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AdCongratulationDialog.getClickCallback(dialog).onClick();
    }
}
