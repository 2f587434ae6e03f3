/*
 * Loads bitmaps into ImageViews from MediaStore thumbnails, local files or URLs, caching them in
 * an LruCache keyed by the request's url string. Images is a HandlerThread: from() starts it and
 * attaches an ImagesHandler to its looper, and the builder calls (a load call, then optional
 * sizeOf, dimenOf and setImageLoadListener, then into) fill one shared currentRequest that into()
 * dispatches. Thumbnail and file requests go to the worker thread, where processRequest checks the
 * cache, drops requests whose view has since asked for another url, decodes, caches and posts a
 * BitmapSetTask to the main thread. URL requests are posted as ImagesUpdateTask on postHandler and
 * fetched through Volley's ImageLoader. TargetTracker records each view's latest url, RequestPool
 * reuses LoadRequest objects, and the static accessors expose these to the helper classes.
 */
package as.leap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.LoadRequestListener;
import unnamed.ImagesCacheAdapter;
import unnamed.ImagesHandler;
import unnamed.ImagesUpdateTask;
import unnamed.BitmapSetTask;

public class Images extends HandlerThread {


    public static interface ImageLoadListener {
        public void onSuccess(Bitmap bitmap);

        public void onError();
    }


    private static final String TAG = Images.class.getName();
    /**
     * Request type codes that into() and processRequest switch on.
     */
    public static final int LOAD_THUMBNAIL = 100;
    public static final int LOAD_URL = 101;
    public static final int LOAD_DISK = 102;


    private Context context;
    private LruCache<String, Bitmap> cache;
    private ImageLoader imageLoader;
    private Handler mainHandler;
    /**
     * new Handler() binds to the Looper of the thread running the constructor and throws if that
     * thread has none, so from() must be called on a thread with a Looper.
     */
    private Handler postHandler;
    /**
     * Null until from() assigns it after start().
     */
    private Handler workerHandler;

    private TargetTracker targetTracker;
    private RequestPool requestPool;

    /**
     * Shared builder state: a load call must come before sizeOf, dimenOf or setImageLoadListener,
     * which write to it and throw NullPointerException while it is null.
     */
    private LoadRequest currentRequest;

    // Accessors for the helper classes in the unnamed package.
    public static LruCache<String, Bitmap> getCache(Images images) {
        return images.cache;
    }

    public static void process(Images images, LoadRequest request) {
        images.processRequest(request);
    }

    public static TargetTracker getTargetTracker(Images images) {
        return images.targetTracker;
    }

    public static void enqueue(Images images, LoadRequest request) {
        images.enqueueVolley(request);
    }

    public static RequestPool getRequestPool(Images images) {
        return images.requestPool;
    }

    private Images(Context context) {
        // The thread is named after the class.
        super(TAG);

        mainHandler = new Handler(Looper.getMainLooper());
        postHandler = new Handler();

        this.context = context;
        this.cache = new LruBitmapCache(context);
        // Volley's queue, with an ImagesCacheAdapter built for this instance.
        this.imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImagesCacheAdapter(this));
        this.requestPool = new RequestPool();
        this.targetTracker = new TargetTracker();
    }

    public static Images from(Context context) {
        Images images = new Images(context);
        images.start();
        // Made before from() returns, on the worker thread's looper (getLooper waits for it), so
        // into() for thumbnails or files and dispose() always find it.
        images.workerHandler = new ImagesHandler(images);
        return images;
    }

    public void dispose() {
        // Drops pending thumbnail and file requests, which into() sends as what 0; a request
        // already running, pending URL loads and the thread itself are not stopped.
        workerHandler.removeMessages(0);
        // With the targets cleared, a request still waiting in processRequest fails
        // isTargetCurrent and returns before decoding.
        targetTracker.clear();
    }

    public Images loadThumbnail(int thumbnailId) {
        // The id is stored as the url string so the emptiness check in into() and the cache key
        // both work; obtain parses it back, so id 42 gives url "42" and thumbnailId 42.
        currentRequest = requestPool.obtain(LOAD_THUMBNAIL, Integer.toString(thumbnailId));
        return this;
    }

    public Images loadUrl(String url) {
        currentRequest = requestPool.obtain(LOAD_URL, url);
        return this;
    }

    public Images loadFile(String url) {
        currentRequest = requestPool.obtain(LOAD_DISK, url);
        return this;
    }

    public Images sizeOf(int width, int height) {
        currentRequest.width = width;
        currentRequest.height = height;
        return this;
    }

    public Images dimenOf(int widthRes, int heightRes) {
        // Resource ids are turned into pixel sizes here.
        currentRequest.width = context.getResources().getDimensionPixelSize(widthRes);
        currentRequest.height = context.getResources().getDimensionPixelSize(heightRes);
        return this;
    }

    public void into(ImageView imageView) {
        // Nothing happens without a load call or with an empty url; thumbnail urls are never empty
        // because they come from an int.
        if (currentRequest == null || TextUtils.isEmpty(currentRequest.url)) {
            return;
        }

        currentRequest.imageView = imageView;
        // The target is set before dispatch, so the latest into() for a view replaces the url an
        // earlier request is checked against.
        targetTracker.setTarget(currentRequest);

        if (currentRequest.type == LOAD_URL) {
            try {
                // URL loads go to postHandler instead of the worker thread; any exception is
                // logged.
                postUrlLoad(currentRequest);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else {
            // For LOAD_THUMBNAIL and LOAD_DISK, just load images out of the main thread.
            Message message = workerHandler.obtainMessage(0, currentRequest);
            // Uses what 0, which dispose() removes.
            message.sendToTarget();
        }
    }

    public Images setImageLoadListener(ImageLoadListener imageLoadListener) {
        // Writes to currentRequest, so a load call must come first.
        currentRequest.listener = imageLoadListener;
        return this;
    }

    private Bitmap decodeThumbnail(LoadRequest request) throws Exception {

        if (request.width > 0 && request.height > 0) {
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Fetches the MINI_KIND thumbnail for the id. If this gives null, the cache.put after it
        // throws, because LruCache rejects null values, and processRequest reports onError.
        return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), request.thumbnailId, MediaStore.Images.Thumbnails.MINI_KIND, options);
    }

    private Bitmap decodeFile(LoadRequest request) throws Exception {
        File file = new File(request.url);
        // A missing file throws FileNotFoundException, which reaches the catch in processRequest
        // and becomes onError.
        FileInputStream fi = new FileInputStream(file);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] bytes = new byte[1024];
        int len = 0;
        try {
            while ((len = fi.read(bytes)) > 0) {
                bos.write(bytes, 0, len);
            }
        } finally {
            fi.close();
        }

        byte[] buffer = bos.toByteArray();
        if (buffer == null) return null;

        // The whole file is held in memory before it is handed to BitmapUtils.
        return BitmapUtils.decodeByArray(context, buffer);
    }

    private void postUrlLoad(LoadRequest request) throws Exception {
        ImagesUpdateTask updateTask = new ImagesUpdateTask(this, request);
        // The task runs on the thread whose Looper postHandler was created with.
        postHandler.post(updateTask);
    }

    private void enqueueVolley(LoadRequest request) {
        // Volley's ImageLoader.get must run on the main thread.
        imageLoader.get(request.url, new LoadRequestListener(this, request));
    }

    private void processRequest(LoadRequest request) {
        Bitmap bitmap = null;

        // Without a context the request is dropped with no callback.
        if (context != null) {
            try {

                // The key is the url string, so a thumbnail id "42" and a file path "42" would
                // share one cache entry.
                bitmap = cache.get(request.url);

                // A recycled cached bitmap counts as a miss and is loaded again. A cache hit skips
                // the target check and is delivered directly.
                if (bitmap == null || bitmap.isRecycled()) {

                    // Skip image fetching if not the latest request.
                    if (!targetTracker.isTargetCurrent(request, request.url)) {
                        return;
                    }

                    switch (request.type) {
                        case LOAD_THUMBNAIL:
                            bitmap = decodeThumbnail(request);
                            cache.put(request.url, bitmap);
                            break;
                        case LOAD_URL:
                            // A URL request reaching here is posted on to the Volley path; bitmap
                            // stays null, so nothing is posted from this method.
                            postUrlLoad(request);
                            bitmap = null;
                            break;
                        case LOAD_DISK:
                            bitmap = decodeFile(request);
                            cache.put(request.url, bitmap);
                            break;
                        default:
                            bitmap = null;
                            break;
                    }
                }

                if (bitmap != null) {
                    // The bitmap is set from the main thread, since views can only be touched
                    // there.
                    mainHandler.post(new BitmapSetTask(this, request, bitmap));
                }

            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                if (request.listener != null) {
                    // The listener callback is posted so onError also runs on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.listener.onError();
                        }
                    });
                }
            }
        }
    }

    // Tracks the latest url requested for each ImageView.
    public class TargetTracker {

        /**
         * Written by into() on the caller's thread and read on the worker thread, hence the
         * synchronized map. Each ImageView stays referenced until removeTarget or clear.
         */
        private Map<ImageView, String> targets;

        private TargetTracker() {
            targets = Collections.synchronizedMap(new HashMap<ImageView, String>());
        }

        public void setTarget(LoadRequest request) {
            targets.put(request.imageView, request.url);
        }

        public String getTarget(LoadRequest request) {
            return targets.get(request.imageView);
        }

        public boolean isTargetCurrent(LoadRequest request, String newUrl) {
            // If a view asked for "a.jpg" and then "b.jpg", the request for "a.jpg" returns false
            // and is dropped.
            return (targets.containsKey(request.imageView) && getTarget(request).equals(newUrl));
        }

        public void removeTarget(LoadRequest request) {
            targets.remove(request.imageView);
        }

        public void clear() {
            targets.clear();
        }
    }

    public class RequestPool {

        private Queue<LoadRequest> pool;

        private RequestPool() {
            // Holds at most 64 recycled requests; add throws IllegalStateException once 64 are
            // waiting.
            pool = new LinkedBlockingQueue<>(64);
        }

        public LoadRequest obtain(int type, String url) {
            LoadRequest request;
            if (pool.isEmpty()) {
                // Only recycled requests go into the pool, so one in flight is never handed out.
                request = new LoadRequest(type, url);
                if (type == LOAD_THUMBNAIL) {
                    // Only loadThumbnail passes LOAD_THUMBNAIL, always with an Integer.toString
                    // value, so this parse succeeds.
                    request.thumbnailId = Integer.parseInt(url);
                }
            } else {
                if (type == LOAD_THUMBNAIL) {
                    // recycle does not reset width, height, imageView or thumbnailId, so a reused
                    // request keeps, for example, a width of 200 from its last use unless sizeOf
                    // or dimenOf is called again.
                    request = pool.poll();
                    request.type = type;
                    request.thumbnailId = Integer.parseInt(url);
                    request.url = url;
                } else {
                    request = pool.poll();
                    request.type = type;
                    request.url = url;
                }
            }
            return request;
        }

        public void recycle(LoadRequest request) {
            // url, listener and type are cleared so the old listener is not called again and the
            // reused request is not mistaken for its last load.
            request.url = null;
            request.listener = null;
            request.type = -1;
            pool.add(request);
        }

    }

    public class LoadRequest {
        /**
         * Mutable public fields, read and written by this class, by the worker thread and by the
         * helper classes.
         */
        public int type;
        public int thumbnailId;
        public String url;
        public int width;
        public int height;
        public ImageView imageView;
        public ImageLoadListener listener;

        public LoadRequest(int type, String url) {
            this.type = type;
            this.url = url;
        }
    }
}
