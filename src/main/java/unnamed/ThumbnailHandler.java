/*
 * Handler whose what-0 messages carry an ImageView, which is passed to
 * ThumbnailDownloader.processRequest for this downloader. No looper is given, so it runs on the
 * thread that created it.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import as.leap.utils.ThumbnailDownloader;

public class ThumbnailHandler extends Handler {
    final ThumbnailDownloader downloader;

    public ThumbnailHandler(final ThumbnailDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Any other message code is ignored.
            case 0: {
                ImageView imageView = (ImageView) msg.obj;
                ThumbnailDownloader.processRequest(downloader, imageView);
                break;
            }
        }
    }
}
