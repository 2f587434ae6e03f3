/*
 * On click, asks the fragment's show-dialog callback to open its dialog for the CREATED status,
 * looking the callback up anew on every click.
 */
package unnamed;

import android.view.View;

import as.leap.LASInputToolsFragment;
import as.leap.LASIssue;

public class CreatedIssueClickListener implements View.OnClickListener {
    final LASInputToolsFragment fragment;

    public CreatedIssueClickListener(LASInputToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        LASInputToolsFragment.getShowDialogCallback(fragment).onDialogShowing(LASIssue.Status.CREATED);
    }
}
