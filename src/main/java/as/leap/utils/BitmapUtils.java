package as.leap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes images scaled down to about the screen size, so large pictures do not run out of memory.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes an image from bytes; null bytes or data that is no image give null.
     */
    public static Bitmap decodeByArray(Context context, byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixels. The second pass decodes
        // with the chosen sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = getSampleSize(context, options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Decodes an image file; a null path or a missing file gives null.
     */
    public static Bitmap decodeFile(Context context, String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = getSampleSize(context, options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest power of two that keeps both sides at least as large as the screen's.
     */
    private static int getSampleSize(Context context, BitmapFactory.Options options) {
        // Example: a 4320x7680 image on a 1080x1920 screen. Halving once gives 2160x3840 and twice
        // gives 1080x1920, both still large enough, so the result is 4. A third halving (540)
        // would be too small.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int sampleSize = 1;
        // The size is unknown when the data is no image. The result is then 1, and the real decode
        // gives null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return sampleSize;
        }
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
            && options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
