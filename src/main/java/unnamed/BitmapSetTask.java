/*
 * Runnable that puts a decoded bitmap into the image view of a load request, but only while that
 * request still targets the same URL.
 */
package unnamed;

import android.graphics.Bitmap;

import as.leap.utils.Images;

public class BitmapSetTask implements Runnable {
    final Images images;
    final Images.LoadRequest item;
    final Bitmap bitmap;

    public BitmapSetTask(final Images images,
                         final Images.LoadRequest item,
                         final Bitmap bitmap) {

        this.images = images;
        this.item = item;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // If the view has since been given another URL, the check fails and the stale bitmap is
        // dropped, with no release or recycling here.
        if (Images.getTargetTracker(images).isTargetCurrent(item, item.url)) {
            Images.getTargetTracker(images).removeTarget(item);
            item.imageView.setImageBitmap(bitmap);
            if (item.listener != null)
                item.listener.onSuccess(bitmap);
            // The request goes back to the pool only after all of its fields have been used.
            Images.getRequestPool(images).recycle(item);
        }
    }
}
