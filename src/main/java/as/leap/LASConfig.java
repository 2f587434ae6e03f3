package as.leap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import as.leap.exception.LASExceptionHandler;
import as.leap.utils.FileHandle;
import as.leap.utils.FileHandles;
import as.leap.utils.FileUtils;
import as.leap.utils.ManifestInfo;
import as.leap.utils.PreferencesUtils;
import as.leap.utils.Validator;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DecoderRegistry;
import unnamed.EventHub;
import unnamed.GcmManager;
import unnamed.RequestManager;

/**
 * This class contains static functions that handle global
 * configuration for the LAS library.
 */
public class LASConfig {

    public static Handler mainHandler;
    public static final String EXTRA_PROMOTE = "as.leap.extra.promote";

    /**
     * Internal class for interface version definition
     */
    public interface VersionConstants {
        /**
         * Copied from sdkVersion when the interface is initialized. Later changes to sdkVersion
         * are not reflected here.
         */
        String version = LASConfig.sdkVersion;
    }

    /**
     * Log level if no need to log
     */
    public static final int LOG_LEVEL_NONE = Integer.MAX_VALUE;

    /**
     * log level error
     */
    public static final int LOG_LEVEL_ERROR = 6;

    /**
     * log level warning
     */
    public static final int LOG_LEVEL_WARNING = 5;

    /**
     * log level info
     */
    public static final int LOG_LEVEL_INFO = 4;

    /**
     * log level debug
     */
    public static final int LOG_LEVEL_DEBUG = 3;

    /**
     * log level verbose
     */
    public static final int LOG_LEVEL_VERBOSE = 2;

    private static Context appContext;
    private static String appId;
    private static String clientKey;

    private static final Object configLock = new Object();
    private static ScheduledExecutorService scheduler;

    public static EventHub eventuallyJob = new EventHub();

    static String apiBaseUrl = "https://api.leap.as/2.0";
    static String csBaseUrl = "https://cs.leap.as/2.0";
    static String analyticsUrl = "https://api.leap.as/2.0/ana/at";
    // sdk version name
    static String sdkVersion = "0.6.2";

    /**
     * 1000 * 60 * 60 * 1 = 3,600,000 ms, which is one hour.
     */
    static long sessionTimeoutMs = 1000 * 60 * 60 * 1;
    private static String cacheDirPrefix = ".app_";
    private static String applicationIdKey = "applicationId";


    /**
     * The levels follow android.util.Log, from VERBOSE 2 to ERROR 6. LOG_LEVEL_NONE is
     * Integer.MAX_VALUE, so no message level reaches it.
     */
    private static int logLevel = LASConfig.LOG_LEVEL_NONE;
    /**
     * Keeps insertion order, and adding the same sender id twice keeps one entry.
     */
    private static Set<String> senderIds = Collections.synchronizedSet(new LinkedHashSet<String>());
    private static boolean marketingEnabled = false;
    /**
     * Private and never changed in this class, so verifyApplicationId takes its internal-storage
     * branches.
     */
    private static boolean internalStorage = true;

    private LASConfig() {
        super();
    }

    static void setContext(Context context) {
        // Stores the application context, not the context that was passed in.
        appContext = context.getApplicationContext();
    }

    /**
     * Static initialization function. This function
     * should be called from an override of
     * Application.onCreate.
     * <p>
     * This function cannot be called by overriding
     * the constructor for Application because the
     * context is not yet set when the constructor
     * is called.
     *
     * @param context Context to be used within the LAS library.
     *                Generally this is Application.getApplicationContext.
     * @param appId The application id.
     * @param clientKey The client key.
     */
    public static void initialize(Context context, String appId, String clientKey) {

        Validator.assertNotNull(context, "Context", false);
        Validator.assertNotNull(appId, "ApplicationId", false);
        Validator.assertNotNull(clientKey, "ClientKey", false);

        LASConfig.appId = appId;
        LASConfig.clientKey = clientKey;
        // appContext must be set before verifyApplicationId runs. Its file lookups call
        // checkInitialized and throw otherwise.
        appContext = context.getApplicationContext();
        // add a handler for main thread.
        mainHandler = new Handler(Looper.getMainLooper());
        // Configure universal request.
        RequestManager.initialize(appContext);
        // initialize LASObject to allow subclassing.
        LASObject.registerBuiltinClasses();
        // initialize decoder registry
        DecoderRegistry.initialize();
        // initialize appId and tracking first boot event if need.
        verifyApplicationId();

        // In tests only analytics is switched off. Push, the event hub, cloud config and marketing
        // are never started.
        if (TestUtils.isTest()) {
            // disable Analytics for testing
            LASAnalytics.setAnalyticsEnabled(false);
        } else {
            GcmManager.initialize(context);
            // Replaces the hub created at class load. Anything queued on the old instance is not
            // posted by this one.
            eventuallyJob = new EventHub();
            eventuallyJob.publishAnalyticsEvent();
            eventuallyJob.postPending();
            // init cloud
            initCloud();
            // initialize marketing if enabled.
            if (isMarketingEnabled()) {
                LASMarketing.init(context);
            }
        }
    }

    private static void trackFirstBoot() {
        LASAnalytics.trackFirstBoot(appContext);
    }

    /**
     * Compares appId with the id saved by the previous launch. A changed id is treated as a fresh
     * install.
     */
    private static void verifyApplicationId() {
        // app id file in the internal directory.
        FileHandle appIdFile = getAppIdFile();
        if (appIdFile.exist()) {
            String cachedAppId = appIdFile.tryReadString();
            // A different saved id wipes all cached data and is tracked as a new first boot.
            if (!appId.equals(cachedAppId)) {
                // clear cache if application id changes.
                clearCache();
                // track first boot event
                trackFirstBoot();
            } // else no need to clearCache
        } else {
            if (!usesInternalStorage()) {
                if (FileUtils.isSDCardEnabled()) {
                    FileHandle sdcardAppIdFile = getSdcardCacheDir();
                    if (sdcardAppIdFile.exist()) {
                        String sdcardCachedAppId = sdcardAppIdFile.tryReadString();
                        if (!appId.equals(sdcardCachedAppId)) {
                            // clear cache if application id changes.
                            clearCache();
                            // track first boot
                            trackFirstBoot();
                        }
                    } else {
                        // clear cache
                        clearCache();
                        // first boot event
                        trackFirstBoot();
                    }
                }
            } else {
                // With internal storage and no saved id, the first boot is tracked and nothing is
                // cleared.
                trackFirstBoot();
            }
        }
        // only write to sdcard when not using internal storage.
        if (!usesInternalStorage() && FileUtils.isSDCardEnabled()) {
            // we should write appId to disk
            FileHandle sdcardAppIdFile = getSdcardCacheDir();
            // The internal applicationId file is rewritten after this on every launch, so the next
            // launch with the same id skips both branches.
            sdcardAppIdFile.tryWriteString(appId);
        }
        // write to current directory too.
        appIdFile.tryWriteString(appId);
    }

    /**
     * Internal & Public used method
     *
     * @return The cache dir name
     */
    static String getCacheDirName() {
        checkInitialized();
        // For example, package com.example.game gives ".app_com.example.game".
        return cacheDirPrefix + getApplicationContext().getPackageName();
    }

    static FileHandle getSdcardCacheDir() {
        return FileHandles.absolute(getSdcardRoot(), getCacheDirName());
    }

    /**
     * Internal using method
     *
     * @return The app id file handle.
     */
    static FileHandle getAppIdFile() {
        return FileHandles.absolute(getInternalDir(), applicationIdKey);
    }

    /**
     * Clear cached data. The data and cache directories are cleaned,
     * the current installation and the internal preferences are cleared.
     */
    static void clearCache() {

        // This also deletes the saved applicationId file. verifyApplicationId writes it back
        // afterwards.
        getInternalDir().deleteChildren();
        getCacheDir().deleteChildren();
        LASInstallation.clearCurrentInstallation();

        // Depends only on the SD card state, not on usesInternalStorage.
        if (FileUtils.isSDCardEnabled()) {
            getSdcardCacheDir().delete();
        }
        PreferencesUtils.clear(appContext, getPreferencesTag());
    }

    /**
     * Set push notification key
     *
     * @param senderId GCM sender id
     */
    public static void setSenderId(String senderId) {
        senderIds.add(senderId);
    }

    /**
     * Return push notification key
     *
     * @return GCM sender ids
     */
    public static Set<String> getSenderIds() {
        // Returns the live synchronized set. Callers must iterate it inside a synchronized block
        // on that set.
        return senderIds;
    }

    private static void initCloud() {
        // re-init cloud config
        if (isAppVersionChanged(appContext)) {
            // clear persisted config
            LASCloudConfig.clearPersisted();
            // clear current config
            LASCloudConfig.clearCurrent();
        }
        // Fetched on every initialize, after any config left from an older app version has been
        // cleared.
        LASCloudConfigManager.getInBackground();
    }

    private static boolean isAppVersionChanged(Context context) {
        LASInstallation installation = LASInstallation.getCurrentInstallation();
        // A transient installation or an empty manifest version never counts as a change. A
        // missing cached version does count.
        if (!installation.isTransient()) {
            // compare app version
            String apkVersionName = ManifestInfo.getAppVersion(context);
            String cachedVersionName = installation.getAppVersion();
            // just return if apkVersionName is empty.
            if (TextUtils.isEmpty(apkVersionName)) {
                return false;
            }
            if (!apkVersionName.equals(cachedVersionName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return the logging threshold. Available logging levels should be:
     *
     * @return log level
     * @see as.leap.LASConfig#LOG_LEVEL_ERROR
     * @see as.leap.LASConfig#LOG_LEVEL_WARNING
     * @see as.leap.LASConfig#LOG_LEVEL_INFO
     * @see as.leap.LASConfig#LOG_LEVEL_DEBUG
     * @see as.leap.LASConfig#LOG_LEVEL_VERBOSE
     * @see as.leap.LASConfig#LOG_LEVEL_NONE
     */
    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * Instructs the SDK to report log messages whose level is higher than or equal to the given level.
     *
     * @param logLevel The severity level for SDK log.
     */
    public static void setLogLevel(int logLevel) {
        LASConfig.logLevel = logLevel;
    }

    /**
     * Check if value has a valid type.
     *
     * @param value The object to check for validation.
     * @return Whether the object is a valid type.
     */
    public static boolean isValidValueType(Object value) {
        // Java null is rejected, so callers must pass JSONObject.NULL for an explicit null.
        return (value instanceof JSONObject) || (value instanceof JSONArray)
                || (value instanceof String) || (value instanceof Number) || (value instanceof Boolean)
                || (value == JSONObject.NULL) || (value instanceof LASObject) || (value instanceof LASACL)
                || (value instanceof LASFile) || (value instanceof LASGeoPoint) || (value instanceof Date)
                || (value instanceof byte[]) || (value instanceof List) || (value instanceof Map)
                || (value instanceof LASRelation);
    }

    /**
     * Check if container has a valid type.
     *
     * @param value The container object to check for validation.
     * @return Whether the object is a valid container type.
     */
    static boolean isValidContainerType(Object value) {
        // Only types that hold further values count as containers. Scalars, LASObject and LASFile
        // do not.
        return (value instanceof JSONObject) || (value instanceof JSONArray) || (value instanceof LASACL)
                || (value instanceof LASGeoPoint) || (value instanceof List) || (value instanceof Map);
    }

    /**
     * Determine whether we should enable marketing feature.
     *
     * @return Whether the marketing feature is enabled.
     */
    public static boolean isMarketingEnabled() {
        return LASConfig.marketingEnabled;
    }

    /**
     * Enable or disable the marketing feature.
     *
     * @param enableMarketing Marketing feature enable state
     */
     public static void setMarketingEnabled(boolean enableMarketing) {
        LASConfig.marketingEnabled = enableMarketing;
    }

    /**
     * Returns the android application's context.
     * This function only works after calling initialize.
     *
     * @return Returns the android application's context
     * @see #initialize(android.content.Context, String, String)
     */
     public static Context getApplicationContext() {
        return appContext;
    }

    /**
     * Return the application id that was set when initialize the SDK.
     *
     * @return application id
     */
     public static String getApplicationId() {
        return appId;
    }

    /**
     * Return the client key that was set when initialize the SDK.
     *
     * @return client key
     */
     public static String getClientKey() {
        return clientKey;
    }

    /**
     * Return internal shared preferences tag.
     *
     * @return the internal shared preferences tag.
     */
     public static String getPreferencesTag() {
        return "LASConfig";
    }

    /**
     * Get SDCard root
     *
     * @return SDCard root dir, or null if the SDCard is not enabled
     */
    static FileHandle getSdcardRoot() {
        if (!FileUtils.isSDCardEnabled()) {
            // Callers get null here when the SD card is unavailable.
            return null;
        }
        FileHandle sdcard = FileHandles.sdcard(".LAS");
        sdcard.mkDirs();
        return FileHandles.synchronizedHandle(sdcard);
    }

    /**
     * Gets the internal shared data directory for the application this instance
     * is associated with.
     *
     * @return Internal shared data directory
     */
    static synchronized FileHandle getInternalDir() {
        checkInitialized();
        // getDir creates the private "LAS" directory if it does not exist yet.
        return FileHandles.synchronizedHandle(FileHandles.absolute(appContext.getDir("LAS", Context.MODE_PRIVATE)));
    }

    /**
     * Gets the internal shared cache directory for the application this instance
     * is associated with. Specifically the mkdir operation was implemented.
     *
     * @return Internal shared cache directory
     */
    static synchronized FileHandle getCacheDir() {
        checkInitialized();
        FileHandle cacheDir = FileHandles.absolute(new File(appContext.getCacheDir(), "LAS"));
        cacheDir.mkDirs();
        return FileHandles.synchronizedHandle(cacheDir);
    }

    /**
     * Gets sub directory
     *
     * @param subDirectory Directory name
     * @return Sub directory
     */
    static synchronized FileHandle getSubDir(String subDirectory) {
        FileHandle subdir = FileHandles.absolute(getInternalDir(), subDirectory);
        subdir.mkDirs();
        return subdir;
    }

    /**
     * Gets subdirectory associated this Cache directory
     *
     * @param subDirectory name
     * @return Sub directory
     */
    public static synchronized FileHandle getCacheSubDir(String subDirectory) {
        FileHandle subdir = FileHandles.absolute(getCacheDir(), subDirectory);
        subdir.mkDirs();
        return subdir;
    }

    static void checkInitialized() {
        if (appContext == null) {
            // Every directory getter throws this until initialize has run.
            throw LASExceptionHandler.contextNotInit();
        }
    }

    /**
     * Return scheduler
     *
     * @return scheduled thread pool executor
     */
    static ScheduledExecutorService getScheduler() {
        synchronized (configLock) {
            // A single-thread scheduler is created on first use and shared. configLock ensures it
            // is created only once.
            if (scheduler == null)
                scheduler = Executors.newScheduledThreadPool(1);
            return scheduler;
        }
    }

    /**
     * Returns the base REST API URL in use by the LAS library.
     *
     * @return Returns the base REST API URL
     */
     public static String getApiBaseUrl() {
        return apiBaseUrl + "/";
    }

    /**
     * Returns the CS REST API URL in use by the LAS library.
     *
     * @return Returns the CS REST API URL
     */
     public static String getCsBaseUrl() {
        return csBaseUrl + "/";
    }

    /**
     * Return the Analytics API URL in use by the LAS SDK.
     *
     * @return The Analytics API URL
     */
     public static String getAnalyticsEndpoint() {
        return analyticsUrl;
    }

    /**
     * Return eventually event hub.
     *
     * @return the eventually event hub.
     */
    public static EventHub getEventuallyJob() {
        return eventuallyJob;
    }


    /**
     * Get should use internal storage.
     *
     * @return whether use internal storage or not.
     */
     public static boolean usesInternalStorage() {
        return internalStorage;
    }

}
