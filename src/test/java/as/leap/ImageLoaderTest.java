package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;
import as.leap.utils.LASUtils;

/** The screens' image loader fetches a picture by URL once and then answers from its cache. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void loadsByUrlThenFromCache() throws Exception {
        CloudTestSupport.initSdk();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 x 30 image encoded with the JVM's ImageIO; the decoded bitmap's size is checked
        // against it.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        LASFile picture = new LASFile("d3-picture.png", png.toByteArray());
        final CloudTestSupport.Result<Void> saved = new CloudTestSupport.Result<Void>();
        LASFileManager.saveInBackground(picture, new SaveCallback() {
            @Override
            public void done(LASException e) {
                saved.set(null, e);
            }
        });
        saved.get();

        ImageLoader loader = LASUtils.getImageLoader(RuntimeEnvironment.getApplication());
        final CloudTestSupport.Result<Bitmap> loaded = new CloudTestSupport.Result<Bitmap>();
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley calls back at once with no bitmap while the fetch is pending, so only a
                // real bitmap ends the wait.
                if (response.getBitmap() != null) {
                    loaded.set(response.getBitmap(), null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // An error also ends the wait instead of letting the polling run on.
                loaded.set(null, new LASException(error));
            }
        };
        // Nothing is cached on the first get, so it starts the fetch.
        loader.get(picture.getUrl(), listener);
        // The loader hands out its answers in batches, 100 ms after they arrive.
        CloudTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return loaded.value != null || loaded.error != null;
            }
        });
        Bitmap bitmap = loaded.get();
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());

        // Asked again, the loader has the bitmap at once.
        assertNotNull(loader.get(picture.getUrl(), listener).getBitmap());
    }
}
