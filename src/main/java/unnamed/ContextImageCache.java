/*
 * Volley image cache that stores bitmaps by key in an in-memory LRU cache built by LruBitmapCache
 * from the given context.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import as.leap.utils.LruBitmapCache;

public final class ContextImageCache implements ImageLoader.ImageCache {
    private LruCache<String, Bitmap> cache;

    final Context context;

    public ContextImageCache(Context context) {
        this.context = context;
        // The cache is created once here. put and get only delegate to it, so eviction follows
        // LruBitmapCache.
        cache = new LruBitmapCache(this.context);
    }

    @Override
    public void putBitmap(String key, Bitmap value) {
        cache.put(key, value);
    }

    @Override
    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }
}
