/*
 * Closes the image dialog by finishing the fragment's host activity, which ends the whole screen
 * rather than only the fragment.
 */
package unnamed;

import android.view.View;

import as.leap.LASImageDialogFragment;

public class CloseDialogClickListener implements View.OnClickListener {
    final LASImageDialogFragment fragment;

    public CloseDialogClickListener(LASImageDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        LASImageDialogFragment.getHostActivity(fragment).finish();
    }
}
