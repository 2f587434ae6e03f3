/*
 * Runnable that puts a downloaded thumbnail into its ImageView only if the view is still waiting
 * for that URL, then clears the view's pending entry.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import as.leap.utils.ThumbnailDownloader;

public class ThumbnailSetTask implements Runnable {
    final ThumbnailDownloader downloader;
    final ImageView view;
    final String url;
    final Bitmap bitmap;

    public ThumbnailSetTask(final ThumbnailDownloader downloader,
                            final ImageView view,
                            final String url,
                            final Bitmap bitmap) {
        this.downloader = downloader;
        this.view = view;
        this.url = url;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // This is a reference comparison: only the same String instance that was recorded for the
        // view passes. After a newer request for the view, this bitmap is dropped.
        if (downloader.pendingUrls.get(view) == url) {
            downloader.pendingUrls.remove(view);
            view.setImageBitmap(bitmap);
        }
    }
}
