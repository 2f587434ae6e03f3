/*
 * Forwards a click to the album-click callback of the given input tools fragment, looking that
 * callback up on every click rather than at construction.
 */
package unnamed;

import android.view.View;

import as.leap.LASInputToolsFragment;

public class AlbumClickListener implements View.OnClickListener {
    final LASInputToolsFragment fragment;

    public AlbumClickListener(LASInputToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        LASInputToolsFragment.getAlbumClickCallback(fragment).onClickAlbum();
    }
}
