/*
 * Turns a tap on an album row into a bitmap selection. The row position indexes the fragment's
 * album list, whose entries are pairs, and the pair's string second element goes to the fragment's
 * selected-bitmap callback.
 */
package unnamed;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import as.leap.LASAlbumFragment;

public class AlbumItemClickListener implements AdapterView.OnItemClickListener {

    final LASAlbumFragment fragment;

    public AlbumItemClickListener(LASAlbumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Pair entry = (Pair) LASAlbumFragment.getAlbumList(fragment).get(position);
        LASAlbumFragment.getBitmapSelectedCallback(fragment).onBitmapSelected((String) entry.second);
    }

}
