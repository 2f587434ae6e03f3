/*
 * Volley image cache backed by a plain LruCache. sizeOf is not overridden, so each bitmap counts
 * as one entry whatever its byte size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public final class LruImageCache implements ImageLoader.ImageCache {
    private LruCache<String, Bitmap> cache;

    final int size;

    public LruImageCache(int size) {
        this.size = size;
        // size is an entry count: with 20, the 20 most recently used bitmaps are kept.
        cache = new LruCache<String, Bitmap>(size);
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
