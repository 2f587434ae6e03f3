/*
 * On click, calls dismissReOpenedAction on the input tools fragment, behaving identically to
 * DismissReopenedActionClickListener.
 */
package unnamed;

import android.view.View;

import as.leap.LASInputToolsFragment;

public class DismissReopenedClickListener implements View.OnClickListener {
    final LASInputToolsFragment fragment;

    public DismissReopenedClickListener(LASInputToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismissReOpenedAction();
    }
}
