/*
 * Volley listener that shows a message's image and records on the message whether a bitmap was
 * obtained. On an error the message is marked uncached and errorResId is shown. On a response the
 * bitmap is shown and the message marked cached, or defaultResId is shown when there is no bitmap.
 * A resource id of 0 skips either fallback and leaves the view untouched.
 */
package unnamed;

import android.widget.ImageView;

import as.leap.LASMessage;
import as.leap.LASMessagesFragment;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class ImageLoadListener implements ImageLoader.ImageListener {
    final LASMessagesFragment.MessageAdapter adapter;
    final LASMessage message;
    final int errorResId;
    final ImageView imageView;
    final int defaultResId;

    public ImageLoadListener(LASMessagesFragment.MessageAdapter adapter, LASMessage message, int errorResId, ImageView imageView, int defaultResId) {
        this.adapter = adapter;
        this.message = message;
        this.errorResId = errorResId;
        this.imageView = imageView;
        this.defaultResId = defaultResId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        message.setVolleyCached(false);
        if (errorResId != 0) {
            imageView.setImageResource(errorResId);
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley can call this immediately with no bitmap before the real load completes, so the
        // flag is reset first and set only once a bitmap arrives.
        message.setVolleyCached(false);
        if (response.getBitmap() != null) {
            message.setVolleyCached(true);
            imageView.setImageBitmap(response.getBitmap());
        } else {
            if (defaultResId != 0) {
                imageView.setImageResource(defaultResId);
            }
        }
    }
}
