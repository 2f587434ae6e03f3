/*
 * Handler bound to the Images looper. A message with what 0 carries a LoadRequest, which is passed
 * to Images.process.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import as.leap.utils.Images;

public class ImagesHandler extends Handler {
    final Images images;

    public ImagesHandler(final Images images) {
        // Binding to this looper makes handleMessage run on the looper's thread.
        super(images.getLooper());
        this.images = images;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Any other message code is ignored.
            case 0: {
                Images.LoadRequest item = (Images.LoadRequest) msg.obj;
                Images.process(images, item);
                break;
            }
        }
    }
}
