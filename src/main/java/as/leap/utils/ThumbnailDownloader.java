/*
 * Runs a worker thread that turns queued ImageView requests into MediaStore mini thumbnails,
 * caches the bitmaps by URL and posts each result to the response handler's thread. pendingUrls is
 * shared between the caller's thread and the worker, hence the synchronized map. The thread must
 * be started and its looper prepared before queueThumbnail is called, because workerHandler is
 * only created in onLooperPrepared.
 */
package as.leap.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import as.leap.LASLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.ThumbnailHandler;
import unnamed.ThumbnailSetTask;

/**
 * Loads image thumbnails on a background thread and posts the results to the
 * given response handler.
 * 
 */
public class ThumbnailDownloader extends HandlerThread {
    private static final String tag = ThumbnailDownloader.class.getName();
    /**
     * Holds the latest URL for each view, so a view queued twice is processed with its newest URL.
     */
    public Map<ImageView, String> pendingUrls = Collections.synchronizedMap(new HashMap<ImageView, String>());
    Handler workerHandler;
    Handler responseHandler;
    Context context;
    LruCache<String, Bitmap> bitmapCache;

    public static void processRequest(ThumbnailDownloader def, ImageView imageView) {
        def.processRequest(imageView);
    }

    public ThumbnailDownloader(Handler responseHandler, Context context) {
        super(tag);
        this.responseHandler = responseHandler;
        this.context = context;
        this.bitmapCache = new LruBitmapCache(context);
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onLooperPrepared() {
        workerHandler = new ThumbnailHandler(this);
    }

    private void processRequest(ImageView imageView) {
        String url = pendingUrls.get(imageView);
        // A view with no pending URL, for example after clearQueue, is skipped.
        if (url != null && context != null) {
            try {
                Bitmap bitmap = this.bitmapCache.get(url);
                // A recycled bitmap cannot be drawn, so it is reloaded and replaces the cached
                // entry.
                if (bitmap == null || bitmap.isRecycled()) {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    DisplayMetrics metric = context.getResources().getDisplayMetrics();
                    option.outHeight = metric.heightPixels / 2;
                    option.outWidth = metric.widthPixels / 2;
                    // The URL string is parsed as a MediaStore image id. A non-numeric value
                    // throws NumberFormatException, which the catch below logs.
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                            Integer.parseInt(url), MediaStore.Images.Thumbnails.MINI_KIND, option);
                    this.bitmapCache.put(url, bitmap);
                }
                this.responseHandler.post(new ThumbnailSetTask(this, imageView, url, bitmap));
            } catch (Exception ioe) {
                LASLog.e("error occurs when reading image", ioe);
            }
        }
    }

    /**
     * put a new thumbnail request into the download queue.
     * 
     * @param imgView
     * @param thumbnailUrl
     */
    public void queueThumbnail(ImageView imgView, String thumbnailUrl) {
        // The map entry is written before the message is sent so that the worker finds the URL.
        this.pendingUrls.put(imgView, thumbnailUrl);
        this.workerHandler.obtainMessage(0, imgView).sendToTarget();
    }

    public void clearQueue() {
        this.workerHandler.removeMessages(0);
        this.pendingUrls.clear();
    }
}
