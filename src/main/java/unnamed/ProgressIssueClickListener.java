/*
 * On click, asks the fragment's show-dialog callback to open its dialog for the IN_PROGRESS
 * status, looking the callback up on every click.
 */
package unnamed;

import android.view.View;

import as.leap.LASInputToolsFragment;
import as.leap.LASIssue;

public class ProgressIssueClickListener implements View.OnClickListener {
    final LASInputToolsFragment fragment;

    public ProgressIssueClickListener(LASInputToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        LASInputToolsFragment.getShowDialogCallback(fragment).onDialogShowing(LASIssue.Status.IN_PROGRESS);
    }
}
