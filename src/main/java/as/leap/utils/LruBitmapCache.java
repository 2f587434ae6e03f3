/*
 * Keeps decoded bitmaps in memory, keyed by URL, for the image loader. Once the total byte size
 * passes the limit, the least recently used entries are evicted.
 */
package as.leap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader;

/**
 * The cache for the images loaded from storage.
 * 
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    /**
     * Each entry is sized in bytes, which makes the constructor's maxSize a byte budget rather
     * than an entry count.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return this.getBitmapSize(key, value);
    }

    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }

    public LruBitmapCache(Context ctx) {
        this(getCacheSize(ctx));
    }

    protected int getBitmapSize(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return this.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        this.put(url, bitmap);
    }

    /**
     * Budgets three screens of 4-byte pixels. At 1080x1920 that is 8,294,400 bytes per screen and
     * 24,883,200 bytes in all.
     */
    public static int getCacheSize(Context ctx) {
        final DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;
        // 4 bytes per pixel
        final int screenBytes = screenWidth * screenHeight * 4;

        return screenBytes * 3;
    }
}
