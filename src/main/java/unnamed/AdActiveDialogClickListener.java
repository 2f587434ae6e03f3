/*
 * Click listener that forwards every tap to the click callback the given AdActiveDialog exposes,
 * ignoring which view was tapped.
 */
package unnamed;

import android.view.View;

import as.leap.AdActiveDialog;

public class AdActiveDialogClickListener implements View.OnClickListener {

    final AdActiveDialog dialog;

    public AdActiveDialogClickListener(AdActiveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AdActiveDialog.getClickCallback(dialog).onClick();
    }

}
