/*
 * On click, asks the fragment's show-dialog callback to open its dialog for CLOSE_BY_APP_USER, the
 * only difference from the created and in-progress listeners.
 */
package unnamed;

import android.view.View;

import as.leap.LASInputToolsFragment;
import as.leap.LASIssue;

public class CloseIssueClickListener implements View.OnClickListener {
    final LASInputToolsFragment fragment;

    public CloseIssueClickListener(LASInputToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        LASInputToolsFragment.getShowDialogCallback(fragment).onDialogShowing(LASIssue.Status.CLOSE_BY_APP_USER);
    }
}
