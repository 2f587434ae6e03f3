/*
 * Volley image cache that forwards gets and puts, keyed by URL, to the cache owned by the given
 * Images instance.
 */
package unnamed;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import as.leap.utils.Images;

public class ImagesCacheAdapter implements ImageLoader.ImageCache {
    final Images images;

    public ImagesCacheAdapter (Images images) {
        this.images = images;
    }

    @Override
    public Bitmap getBitmap(String url) {
        // The cast assumes that only bitmaps are stored under URLs.
        return (Bitmap) Images.getCache(images).get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        Images.getCache(images).put(url, bitmap);
    }
}
