/*
 * Lists the device's images as (MediaStore id, file path) pairs, queried once in onCreate. Those
 * pairs feed a grid adapter whose thumbnails come from a ThumbnailDownloader thread. That thread
 * is started in onCreate and stopped in onDestroy. The host activity must implement
 * BitmapSelectedCallback: onAttach casts to it, so any other host throws ClassCastException. The
 * static accessors let AlbumItemClickListener read the list and the callback.
 */
package as.leap;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import as.leap.adapters.LASGalleryAdapter;
import as.leap.utils.ResourcesUtils;
import as.leap.utils.ThumbnailDownloader;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlbumItemClickListener;

/**
 * Grid of the device's images, newest first. A tap passes the image's path to the host's
 * BitmapSelectedCallback.
 */
public class LASAlbumFragment extends Fragment {

    /**
     * Filled once in onCreate and then shared with the adapter. A null cursor leaves it empty, so
     * the grid shows nothing.
     */
    private List<Pair<Integer, String>> albumList = new ArrayList<Pair<Integer, String>>();
    private ThumbnailDownloader thumbnailDownloader;
    private BitmapSelectedCallback bitmapSelectedCallback;

    // Accessors used by the click listener in the unnamed package
    public static List getAlbumList(LASAlbumFragment fragment) {
        return fragment.albumList;
    }

    /**
     * Null after onDetach.
     */
    public static BitmapSelectedCallback getBitmapSelectedCallback(LASAlbumFragment fragment) {
        return fragment.bitmapSelectedCallback;
    }

    public interface BitmapSelectedCallback {
        void onBitmapSelected(String path);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is created in onCreate and so is bound to the main thread's looper.
        thumbnailDownloader = new ThumbnailDownloader(new Handler(), getActivity());
        thumbnailDownloader.start();
        // Waits until the loader thread's looper exists, so thumbnails can be queued.
        thumbnailDownloader.getLooper();
        loadAlbum();
    }

    private void loadAlbum() {
        // Column order matters: row reading takes the id from index 0 and the path from index 1.
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            albumList.add(new Pair<Integer, String>(cursor.getInt(0), cursor.getString(1)));
        }
        // Closed only after every row is copied into albumList.
        cursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtils.layout("las_hc_fragment_album"), container, false);
        GridView gridView = (GridView) ResourcesUtils.find(view, "las_gridView");
        gridView.setAdapter(new LASGalleryAdapter(getActivity(), albumList, thumbnailDownloader));
        gridView.setOnItemClickListener(new AlbumItemClickListener(this));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued thumbnail requests are dropped before the loader thread is stopped.
        thumbnailDownloader.clearQueue();
        thumbnailDownloader.quit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bitmapSelectedCallback = (BitmapSelectedCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment keeps no reference to its old activity.
        bitmapSelectedCallback = null;
    }
}
