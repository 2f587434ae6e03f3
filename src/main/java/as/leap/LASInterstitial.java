/*
 * Requests an interstitial ad creative, caches its portrait and landscape files, and shows it in a
 * dialog over an activity. load, load(interval) and loadOnce clear the ready flag and pass an
 * InterstitialCreativeCallback bound to this instance to LASAdManager. Public static accessors
 * take the instance as an argument and expose its creative, ready flag, executor, main handler,
 * caches and downloadTo to outside code. downloadTo fetches a URL into a cache handle and reports
 * API or network errors as tasks posted to the main thread. show builds an AdDialog from the
 * current creative, destroy stops the executor, and Builder and InterstitialAdapter supply
 * defaults.
 */
package as.leap;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.exception.LASServerException;
import as.leap.utils.DeviceInfo;
import as.leap.utils.FileHandle;
import as.leap.utils.FileHandles;
import as.leap.utils.FileUtils;
import as.leap.utils.ManifestInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ApiErrorTask;
import unnamed.DismissListener;
import unnamed.InterstitialCreativeCallback;
import unnamed.NetworkErrorTask;

/**
 * This class handles loading and displaying of Interstitial ads
 */
public class LASInterstitial {
    private static final String tag = LASInterstitial.class.getName();

    private Activity activity;

    private LASCreative creative;

    /**
     * Connect and read timeouts are in milliseconds, as HttpURLConnection expects. A 0 passed to
     * the constructor selects 15000.
     */
    private int connectTimeout = 15000;

    private int readTimeout = 15000;

    private InterstitialCallback callback;

    private FileHandle portraitCache;

    private FileHandle landscapeCache;

    /**
     * One worker thread, shut down by destroy and exposed through getExecutor.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Bound to the main looper so results from worker threads reach the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * These flags are volatile because they are written and read on different threads.
     */
    private volatile boolean destroyed;

    private volatile boolean ready;

    private String national;
    private String language;

    /**
     * Holds 0, 1 or -1, as set by the Builder's filterPackageName, filterUrlSchema and
     * disableFilter.
     */
    private int filterMode;

    /**
     * Interval that load() passes when none is given.
     */
    public static final int DEFAULT_INTERVAL = 20000;

    public static LASCreative setCreative(LASInterstitial interstitial, LASCreative creative) {
        interstitial.creative = creative;
        return creative;
    }

    public static String getTag() {
        return tag;
    }

    public static ExecutorService getExecutor(LASInterstitial interstitial) {
        return interstitial.executor;
    }

    public static void requestAd(LASInterstitial interstitial, int interval) {
        interstitial.requestAd(interval);
    }

    public static void downloadTo(LASInterstitial interstitial, String remoteUrl, FileHandle localHandle) {
        interstitial.downloadTo(remoteUrl, localHandle);
    }

    public static boolean setReady(LASInterstitial interstitial, boolean ready) {
        interstitial.ready = ready;
        return ready;
    }

    public static int getFilterMode(LASInterstitial interstitial) {
        return interstitial.filterMode;
    }

    public static boolean isDestroyed(LASInterstitial interstitial) {
        return interstitial.destroyed;
    }

    public static InterstitialCallback getCallback(LASInterstitial interstitial) {
        return interstitial.callback;
    }

    public static Handler getMainHandler(LASInterstitial interstitial) {
        return interstitial.mainHandler;
    }

    public static FileHandle getPortraitCache(LASInterstitial interstitial) {
        return interstitial.portraitCache;
    }

    public static FileHandle getLandscapeCache(LASInterstitial interstitial) {
        return interstitial.landscapeCache;
    }


    public LASInterstitial(Activity activity) {
        this(activity, null);
    }

    public LASInterstitial(Activity activity, InterstitialCallback callback) {
        this(activity, callback, 0, 0);
    }

    public LASInterstitial(Activity activity, InterstitialCallback callback, int connectTimeout, int readTimeout) {
        this(activity, callback, connectTimeout, readTimeout, null, null, 0);
    }

    public LASInterstitial(Activity activity, InterstitialCallback callback, int connectTimeout, int readTimeout,
                           String national, String lang, int filterMode) {
        this.activity = activity;
        this.callback = callback;

        // Zero means use the default. Any other value, negative ones included, is kept as given.
        this.connectTimeout = (connectTimeout == 0) ? 15000 : connectTimeout;
        this.readTimeout = (readTimeout == 0) ? 15000 : readTimeout;

        // Cache files are named after the activity's class, so interstitials created on the same
        // activity class share these files.
        this.portraitCache = FileHandles.synchronizedHandle(
                FileHandles.cache("las_port_" + activity.getClass().getName()));

        this.landscapeCache = FileHandles.synchronizedHandle(
                FileHandles.cache("las_land_" + activity.getClass().getName()));

        // A null locale value falls back to the device's own.
        this.national = (national == null) ? DeviceInfo.getNational() : national;
        this.language = (lang == null) ? DeviceInfo.getLanguage() : lang;
        this.filterMode = filterMode;

        this.ready = false;
        this.destroyed = false;
    }

    public static Builder from(Activity activity) {
        return new Builder(activity);
    }

    /**
     * load Ad with the given interval, which must be at least 3000
     */
    public void load(int interval) {
        // The bound is inclusive: 3000 is accepted, while 2999 throws a RuntimeException.
        if(interval >= 3000)
            requestAd(interval);
        else
            throw new RuntimeException("interval must larger than 3000");
    }

    /**
     * load Ad with DEFAULT_INTERVAL
     */
    public void load() {
        requestAd(DEFAULT_INTERVAL);
    }

    /**
     * Load Ad once
     */
    public void loadOnce() {
        // Passes -1 as the interval.
        requestAd(-1);
    }

    /**
     * request an interstitial Ad from Server
     * @param i interval, or -1 to load once
     */
    private void requestAd(int i) {
        // ready is cleared first, so isReady returns false until a new creative marks it ready.
        this.ready = false;
        LASAdManager.requestAdvertisement(LASAdManager.AdType.INTERSTITIAL, national, language,
                new InterstitialCreativeCallback(this, i));
    }

    /**
     *	Display Ad
     */
    public void show() {
        // Nothing is shown once the activity is null or finishing. The dialog gets the current
        // creative, the callback and both cache handles, and its dismissal goes to a
        // DismissListener bound to this instance.
        if (activity != null && !activity.isFinishing()) {
            final AdDialog m = new AdDialog(activity, creative, callback,
                    portraitCache, landscapeCache);
            m.setOnDismissListener(new DismissListener(this));
            m.show();
        }
    }
    /**
     * Destroy this interstitial.
     */
    public void destroy() {
        // shutdownNow interrupts a running task and drops queued ones; other code reads the
        // destroyed flag through isDestroyed.
        this.destroyed = true;
        executor.shutdownNow();
    }

    /**
     * determine if Ad is ready or not
     * @return boolean
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * download a cache file to local handle
     * @param remoteUrl fileUrl from Server
     * @param localHandle cache file local path
     */
    private void downloadTo(final String remoteUrl, final FileHandle localHandle) {

        InputStream in = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(remoteUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.connect();

            // getResponseCode makes the response be read. getErrorStream then returns a stream
            // only for an error status with a body, and null otherwise.
            conn.getResponseCode();
            in = conn.getErrorStream();

            if (in != null) {
                int len;
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream sb = new ByteArrayOutputStream();

                while ((len = in.read(buffer)) > 0) {
                    sb.write(buffer, 0, len);
                }

                // The error body becomes an LASServerException carrying the HTTP status and is
                // delivered on the main thread; nothing is written to the cache handle.
                LASServerException e = LASExceptionHandler.apiError(sb.toString());
                e.setHttpStatusCode(conn.getResponseCode());
                mainHandler.post(new ApiErrorTask(this, e));
            } else {
                in = conn.getInputStream();
                // The whole body is read into memory and then written to the local handle in one
                // call.
                byte[] buffer = FileUtils.readBytes(in);
                localHandle.writeBytes(buffer);
            }

        } catch (IOException e) {
            // Connection and read failures, including timeouts, are reported on the main thread.
            mainHandler.post(new NetworkErrorTask(this, e));
        } finally {
            // Errors while closing are ignored, and the connection is disconnected on every path.
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            if(conn != null) {
                conn.disconnect();
            }
        }

    }

    public static boolean isUrlSchemeInstalled(LASCreative creative) {
        return isPromotedUrlSchemaInstalled(creative);
    }

    private static boolean isPromotedUrlSchemaInstalled(LASCreative creative) {
        // Returns true only when another installed app's URL schema equals the creative's.
        // Candidates need a description resource, and this app itself is skipped. Each schema
        // comes from ManifestInfo.getUrlSchema on that app's context, with the description string
        // used when that returns null. Apps whose context cannot be created are logged and
        // skipped.
        List<ApplicationInfo> apps = ManifestInfo.getApplicationInfos(LASConfig.getApplicationContext());

        String url = null;
        if(creative != null && creative.getPromote() != null)
            url = creative.getUrlSchema();

        if(!TextUtils.isEmpty(url)) {
            for(ApplicationInfo info : apps) {
                int resId = info.descriptionRes;
                if(resId != 0 &&
                        !LASConfig.getApplicationContext().getPackageName().equals(info.packageName)) {
                    try {
                        Context ctx = LASConfig.getApplicationContext()
                                .createPackageContext(info.packageName, 0);
                        String urlSchema = ManifestInfo.getUrlSchema(ctx);
                        if(urlSchema == null) {
                            urlSchema = ctx.getString(resId);
                        }
                        if(url.equals(urlSchema)) {
                            return true;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        LASLog.androidLogger.error(tag, e);
                    }
                }

            }
        }
        return false;

    }

    public static boolean isAppStoreInstalled(LASCreative creative) {
        return isPromotedPackageInstalled(creative);
    }

    private static boolean isPromotedPackageInstalled(LASCreative creative) {
        // The creative's app store id is treated as a package name. A null creative or promote, or
        // an empty id, gives false.
        String packageName = null;
        if(creative != null && creative.getPromote() != null)
            packageName = creative.getAppStoreId();
        if(!TextUtils.isEmpty(packageName)) {
            return isPackageInstalled(LASConfig.getApplicationContext().getPackageManager(), packageName);
        } else {
            return false;
        }
    }

    private static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        boolean installed;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which maps to false.
            packageManager.getPackageInfo(packageName, 0);
            installed = true;
        } catch(PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Builder of LASInterstitial
     */
    public static class Builder {
        private Activity activity;
        private InterstitialCallback callback;
        private int connectTimeout;
        private int readTimeout;
        private String national;
        private String language;
        /**
         * Defaults to package-name filtering. Timeouts left at 0 become 15000 in the constructor.
         */
        private int filterMode = 0;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder callback(InterstitialCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder national(String national) {
            this.national = national;
            return this;
        }

        public Builder lang(String lang) {
            this.language = lang;
            return this;
        }

        public Builder filterPackageName() {
            this.filterMode = 0;
            return this;
        }

        public Builder filterUrlSchema() {
            this.filterMode = 1;
            return this;
        }

        public Builder disableFilter() {
            this.filterMode = -1;
            return this;
        }

        /**
         * Unset national and language stay null, so the constructor falls back to device values.
         */
        public LASInterstitial build() {
            return new LASInterstitial(activity, callback, connectTimeout, readTimeout, national, language, filterMode);
        }
    }


    public interface InterstitialCallback {
        /**
         * On Ad loaded
         */
        void onLoaded();

        /**
         * On Ad finished, with the reward
         */
        void onFinished(LASReward reward);

        /**
         * On Ad canceled
         */
        void onCanceled();

        /**
         * On Ad shown
         */
        void onShown();

        /**
         * On Ad clicked
         */
        void onClicked();

        /**
         * On failure
         */
        void onFailed(LASException e);
    }

    /**
     * Every callback is a no-op, so a caller overrides only the events it needs.
     */
    public static class InterstitialAdapter implements InterstitialCallback {

        @Override
        public void onLoaded() {}

        @Override
        public void onFailed(LASException e) {}

        @Override
        public void onFinished(LASReward reward) {}

        @Override
        public void onCanceled() {}

        @Override
        public void onShown() {}

        @Override
        public void onClicked() {}
    }


}
