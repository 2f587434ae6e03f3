/*
 * Runnable that enqueues one load request with its Images instance when run, so the enqueue can be
 * deferred by posting it.
 */
package unnamed;

import as.leap.utils.Images;

public class ImagesUpdateTask implements Runnable {
    final Images images;
    final Images.LoadRequest item;

    public ImagesUpdateTask(final Images images, final Images.LoadRequest item) {
        this.images = images;
        this.item = item;
    }

    @Override
    public void run() {
        Images.enqueue(images, item);
    }
}
