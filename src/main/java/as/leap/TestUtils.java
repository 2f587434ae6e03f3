package as.leap;

import android.content.Context;
import android.text.TextUtils;

import as.leap.callback.GetCallback;
import as.leap.callback.SaveCallback;
import as.leap.external.social.common.AuthType;
import as.leap.utils.FileHandles;
import as.leap.utils.PreferencesUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ApiRequest;
import unnamed.DiskCache;
import unnamed.PointerEncoder;

/**
 * Static switches for tests. They change SDK-wide state, so every setting persists until it is
 * explicitly reset.
 */
public final class TestUtils {
    public static final String BUILD_VERSION = "15071301";

    private static String masterKey;
    private static String sessionToken;

    private static boolean testMode = false;
    private static boolean masterKeyEnabled = false;
    private static boolean dummyRequestEnabled = false;

    private TestUtils() {
    }

    /**
     * Enables test mode.
     */
    static void enableTestMode() {
        ApiRequest.testMode = true;
    }

    /**
     * Sets the context used by the SDK
     *
     * @param context any context
     */
    public static void testContext(Context context) {
        LASConfig.setContext(context);
    }

    /**
     * Link user within specific authentication type
     *
     * @param authType {@link AuthType }
     * @param authData anyData
     */
    public static void linkUser(LASUser user, AuthType authType, JSONObject authData, final SaveCallback callback) {
        LASUserManager.linkAuthDataInBackground(user, authType, authData, callback);
    }

    /**
     * Use dev env
     */
    public static void useDevEnv() {
        useRestServer("http://api-dev.example/2.0");
        useAnalyticsServer("http://api-dev.example/2.0/analytics/at");
        useFileServer("http://cs-dev.example/2.0");
    }

    /**
     * use uat env
     */
    public static void useUatEnv() {
        useRestServer("http://api-uat.example/2.0");
        useAnalyticsServer("http://api-uat.example/2.0/analytics/at");
        useFileServer("http://cs-uat.example/2.0");
    }

    /**
     * Use http
     */
    public static void useHttp() {
        // replaceFirst changes only the first "https" in each URL. Calling this on URLs that
        // already use http leaves them unchanged.
        useRestServer(LASConfig.apiBaseUrl.replaceFirst("https", "http"));
        useAnalyticsServer(LASConfig.analyticsUrl.replaceFirst("https", "http"));
        useFileServer(LASConfig.csBaseUrl.replaceFirst("https", "http"));
    }

    /**
     * Use a custom server
     */
    public static void useRestServer(String url) {
        LASConfig.apiBaseUrl = url;
    }

    /**
     * Use a custom Analytics server
     */
    public static void useAnalyticsServer(String url) {
        LASConfig.analyticsUrl = url;
    }

    /**
     * Use a custom file server
     */
    public static void useFileServer(String url) {
        LASConfig.csBaseUrl = url;
    }

    /**
     * Initialize by appId,clientKey, set test mode
     * and enable debug
     */
    public static void init(Context context, String appId, String clientKey, boolean testEnvironment) {
        // Unlike initialize, this does not set ApiRequest.testMode, so requests are not switched
        // into test mode.
        testMode = testEnvironment;
        LASConfig.initialize(context, appId, clientKey);
        debug();
    }

    /**
     * Initialize by appId,clientKey in test mode
     * and enable debug
     */
    public static void initialize(Context context, String appId, String clientKey) {
        testMode = true;
        LASConfig.initialize(context, appId, clientKey);
        enableTestMode();
        debug();
    }

    /**
     * Initialize by dummy appId,clientKey
     */
    public static void dummyInit(Context context) {
        testMode = true;
        // The dummy ids "1" are passed without enabling debug logging or request test mode.
        LASConfig.initialize(context, "1", "1");
    }

    /**
     * Disable ANALYTICS
     */
    public static void disableAnalytics() {
        LASAnalytics.setAnalyticsEnabled(false);
    }

    /**
     * enable ANALYTICS
     */
    public static void enableAnalytics() {
        LASAnalytics.setAnalyticsEnabled(true);
    }

    /**
     * Enable debug logging
     */
    public static void debug() {
        LASLog.debugEnabled = true;
    }

    /**
     * Set a masterKey and session token
     */
    public static void setMasterKey(String masterKey, String sessionToken) {
        TestUtils.masterKey = masterKey;
        TestUtils.sessionToken = sessionToken;
    }

    /**
     * Enable master key
     */
    public static void enableMasterKey() {
        masterKeyEnabled = true;
    }

    /**
     * disable master key
     */
    public static void disableMasterKey() {
        masterKeyEnabled = false;
    }

    /**
     * Use dummy request
     */
    public static void useDummyRequest() {
        dummyRequestEnabled = true;
    }

    /**
     * use normal request
     */
    public static void disableDummyRequest() {
        dummyRequestEnabled = false;
    }

    public static boolean isDummyRequestEnabled() {
        return dummyRequestEnabled;
    }

    /**
     * Adds master key and session token headers in test mode
     * when the master key is enabled
     */
    public static void addAuthHeaders(Map<String, String> headers) {
        // Both testMode and masterKeyEnabled must be on. Even then, each header is added only when
        // its value is non-empty, so the two headers are independent of each other.
        if (!testMode) {
            return;
        }

        if (!masterKeyEnabled) {
            return;
        }

        if (!TextUtils.isEmpty(masterKey)) {
            headers.put("X-LAS-MasterKey", masterKey);
        }

        if (!TextUtils.isEmpty(sessionToken)) {
            headers.put("X-LAS-Session-Token", sessionToken);
        }

    }

    /**
     * Clears current user from memory
     */
    public static void clearCurrentUserFromMemory() {
        LASUser.clearCurrentUser();
    }

    /**
     * Clears current Installation from memory
     */
    public static void clearCurrentInstallationFromMemory() {
        LASInstallation.clearCurrentInstallation();
    }

    /**
     * Clears current Passport from memory
     */
    public static void clearCurrentPassportFromMemory() {
        LASPassport.clearCurrentPassport();
    }

    /**
     * Get cache directory according to directory name
     */
    public static File getLASCacheDir(String directoryName) {
        return LASConfig.getCacheSubDir(directoryName).getFile();
    }

    /**
     * Save user data to disk
     */
    public static void saveUserToDisk(LASUser user) {
        user.persistCurrentUser();
    }

    /**
     * Log out passport
     */
    public static void logOutPassport() {
        LASPassport.clearCurrentPassport();
    }

    public static DiskCache getTestCacheStore(File cacheDir) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The test cache uses the same 2 MB size as the payment cache but 5 in place of 500.
        return new DiskCache(FileHandles.absolute(cacheDir), (1024 * 1024) * 2, 5);
    }

    /**
     * Converts a {@link as.leap.LASObject}
     * to a json entity for saving
     */
    public static JSONObject toJsonObjectForSaving(LASObject object) {
        return object.encodeOperations(PointerEncoder.getInstance());
    }

    /**
     * Clears current Installation from disk storage, preferences and memory
     */
    public static void clearInstallationFromDataAndMemory() {
        // Memory is cleared first, so the installation cannot be written back from memory after
        // the file and preference are removed.
        clearCurrentInstallationFromMemory();
        FileHandles.absolute(LASConfig.getInternalDir(), "currentInstallation").delete();
        PreferencesUtils.remove(LASConfig.getApplicationContext(), LASConfig.getPreferencesTag(), "installationId");
    }

    /**
     * Delete Installation from sdcard
     */
    public static void clearInstallationFromSDCard() {
        FileHandles.sdcard(LASInstallation.hasDirtyChildren()).delete();
    }

    /**
     * Clears current Installation from memory and all local data
     */
    public static void clearAllLocalData() {
        clearCurrentInstallationFromMemory();
        LASConfig.clearCache();
    }

    /**
     * Clears local data and writes the appId to disk
     */
    public static void init() {
        // Rewrites both appId files after the wipe, so the next start sees the current application
        // id and not a missing one.
        clearAllLocalData();
        LASConfig.getAppIdFile().tryWriteString(LASConfig.getApplicationId());
        LASConfig.getSdcardCacheDir().tryWriteString(LASConfig.getApplicationId());
    }

    /**
     * Check if installation's id matches that on disk
     *
     * @return true if installationId equals the id on disk
     */
    public static boolean isInstallationIdMatchesDisk(LASInstallation installation) {
        return installation.isIdMatchesDisk();
    }

    /**
     * Find installation by its id
     */
    public static void findByInstallationId(LASInstallation installation, GetCallback<LASInstallation> callback) {
        LASInstallationManager.getInstallationInBackground(installation, callback);
    }

    /**
     * Set up SDK version
     */
    public static void setSDKVersion(String sdkVersion) {
        LASConfig.sdkVersion = sdkVersion;
    }

    /**
     * Returns current appId stored on disk
     */
    public static String getFileAppId() {
        return FileHandles.absolute(LASConfig.getInternalDir(), "applicationId").tryReadString();
    }

    /**
     * Returns appId stored on SDCARD
     */
    public static String getFileHdnAppId() {
        return FileHandles.sdcard(LASConfig.getCacheDirName()).tryReadString();
    }

    /**
     * Get debug mode
     */
    public static boolean isDebug() {
        return LASLog.debugEnabled;
    }

    /**
     * Get testMode
     */
    public static boolean isTest() {
        return testMode;
    }

    /**
     * Force a marketing message to be displayed on screen
     */
    public static void displayMarketingMessage(MarketingMessage message) {
        LASMarketing.display(message);
    }

    /**
     * Erases marketing history
     */
    public static void clearMarketingHistory() {
        LASMarketing.clearHistory();
    }

    /**
     * Returns marketing test campaign id
     */
    public static String getTestCampaignId() {
        return LASMarketing.getTestCampaignId();
    }

}
