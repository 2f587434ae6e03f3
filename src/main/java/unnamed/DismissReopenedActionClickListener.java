/*
 * On click, tells the input tools fragment to dismiss its reopened action, exactly as
 * DismissReopenedClickListener does.
 */
package unnamed;

import android.view.View;

import as.leap.LASInputToolsFragment;

public class DismissReopenedActionClickListener implements View.OnClickListener {
    final LASInputToolsFragment fragment;

    public DismissReopenedActionClickListener(LASInputToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismissReOpenedAction();
    }
}
