/*
 * On click, first dismisses the fragment's resolved action and then shows its message tools.
 */
package unnamed;

import android.view.View;

import as.leap.LASInputToolsFragment;

public class ShowMessageToolsClickListener implements View.OnClickListener {
    final LASInputToolsFragment fragment;

    public ShowMessageToolsClickListener(LASInputToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismissResolvedAction();
        fragment.showMsgTools(true);
    }
}
