/*
 * Keeps one process-wide installation record for the device and fills it with an installation id,
 * time zone, app, device and download-channel fields. getCurrentInstallation first tries to
 * restore the record from an internal "currentInstallation" file, and otherwise creates a new one
 * and runs initInstallation. The installation id is mirrored in shared preferences and, when
 * internal-only storage is off and an SD card is present, in a file on the SD card, so the same id
 * can be recovered later. Fields are refreshed before each encode, and once server data is applied
 * the current record is written back to its cache files. Static methods share the cached instance
 * and synchronize on the class.
 */
package as.leap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import as.leap.utils.DeviceInfo;
import as.leap.utils.FileHandle;
import as.leap.utils.FileHandles;
import as.leap.utils.FileUtils;
import as.leap.utils.LASUtils;
import as.leap.utils.ManifestInfo;
import as.leap.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import unnamed.AddOperation;
import unnamed.CollectionValue;
import unnamed.ObjectEncoder;
import unnamed.ResultStep;

/**
 * Models the _Installation object of the app on the current device.
 * It carries device, app and push information such as deviceToken and channels.
 */

@LASClassName("_Installation")
public class LASInstallation extends LASObject {
    private static final String tag = LASInstallation.class.getName();

    /**
     * Keys the installation treats as reserved; isReservedKey combines them with the parent's
     * reserved keys.
     */
    private static final List<String> knownKeys = new ArrayList<>(Arrays.asList(
            "deviceType",
            "installationId",
            "channels",
            "timeZone",
            "deviceToken",
            "appIdentifier",
            "appName",
            "appVersion",
            "deviceModel",
            "deviceName",
            "osVersion",
            "deviceId",
            "locale",
            "language",
            "sdkVersion",
            "carrierName",
            "downloadChannel"));

    /**
     * Process-wide instance, filled lazily by getCurrentInstallation and cleared only by
     * resetCurrentInstallation.
     */
    private static LASInstallation currentInstallation = null;

    /**
     *
     * @return file name of the persisted installation id on the SD card
     */
    static String hasDirtyChildren() {
        // checkInitialized runs before the application context is read. The file name includes the
        // package name, so each app on the device gets its own id file on the SD card.
        LASConfig.checkInitialized();
        return ".install_" + LASConfig.getApplicationContext().getPackageName();
    }

    /**
     *
     * @return name of current file cache
     */
    private static String getCurrentInstallationFileName() {
        // Name of the SD card copy of the full installation JSON, which readCreatedAt reads back.
        return ".currentInstallation_" + LASConfig.getApplicationContext().getPackageName();
    }


    /**
     * Handle of the promote info file on the SD card
     */
    private static FileHandle promoteHandle;

    public static FileHandle cacheAllContainers() {
        // The cached handle is reused only while the SD card stays enabled; if the card is gone,
        // null is returned even though a handle is cached.
        if (FileUtils.isSDCardEnabled() && promoteHandle != null) {
            return promoteHandle;
        }

        if (FileUtils.isSDCardEnabled()) {
            // On first use the promote file is created if it is absent and wrapped in a
            // synchronized handle; initDownloadChannel later reads it as CSV.
            FileHandle handle = FileHandles.absolute(LASConfig.getSdcardRoot(), ".promoteInfos");
            handle.setBase64Type(0);
            if (!handle.exist()) {
                handle.createNewFile();
            }
            promoteHandle = FileHandles.synchronizedHandle(handle);

            return promoteHandle;
        }
        return null;
    }

    /**
     * Gets the local {@link LASInstallation} representing the device where this is running.
     * It is loaded from the cache or created on first use.
     * @return The current LASInstallation object.
     */

    public static LASInstallation getCurrentInstallation() {
        // Uses the base class, so a cached subclass instance is still returned, since it is an
        // instance of LASInstallation.
        return LASInstallation.getCurrentInstallation(LASInstallation.class);

    }
    /**
     *
     * @return installationId of the current installation
     */
    public static synchronized String refreshContainers() {
        // Fetching the installation on demand runs the id setup, so a first call also persists a
        // newly chosen id.
        LASInstallation installation = LASInstallation.getCurrentInstallation();
        return installation.getInstallationId();
    }

    /**
     *
     * @return creation date of the current installation, or null if unknown
     */
    public static synchronized Date readCreatedAt() {
        Date createdAt = null;
        LASInstallation installation = LASInstallation.getCurrentInstallation();
        // The SD card copy is read only when the in-memory record has no createdAt, SD storage is
        // allowed and the card is present. Its date is used only when its installationId matches
        // the current one, so a file left by a different installation is ignored.
        if(!LASConfig.usesInternalStorage() && installation != null
                && installation.getCreatedAt() == null && FileUtils.isSDCardEnabled()) {
            JSONObject jsonObject = getCurrentInstallationFileHandle().tryReadJSONObject();
            if(jsonObject != null) {
                String installationId = jsonObject.optString("installationId");
                if(installation.getInstallationId().equals(installationId)) {
                    createdAt = LASUtils.stringToDate(jsonObject.optString("createdAt"));
                }
            }
        } else if(installation != null && installation.getCreatedAt() != null) {
            // Returns a new Date, so callers cannot change the installation's own value.
            createdAt = new Date(installation.getCreatedAt().getTime());
        }
        return createdAt;
    }

    /**
     *
     * @return  get download channel
     */
    public static synchronized String getCurrentDownloadChannel() {
        LASInstallation currentInstallation = LASInstallation.getCurrentInstallation();
        // A channel stored on the installation takes priority over the channel declared in the
        // manifest.
        return currentInstallation.has("downloadChannel")
                ? currentInstallation.getString("downloadChannel")
                : ManifestInfo.getChannel(LASConfig.getApplicationContext());
    }


    /**
     * @param type class which extends LASInstallation
     * @param <T> type of the installation
     * @return the current installation as the given type
     */
    public static synchronized <T extends LASInstallation> T getCurrentInstallation(Class<T> type) {
        LASConfig.checkInitialized();

        // Once an instance is cached it is only cast. Asking for a type that the instance does not
        // belong to throws ClassCastException. For example, if the cache holds a plain
        // LASInstallation, requesting a subclass fails.
        if (currentInstallation != null) {
            return type.cast(currentInstallation);
        }

        FileHandle currentInstallationHandle = FileHandles.absolute(LASConfig.getInternalDir(),
                "currentInstallation");

        // Any cached JSON object with at least one key restores the record. Only the id is
        // re-initialized here; the other fields are refreshed at the next encodeOperations.
        if (currentInstallationHandle.exist()) {
            JSONObject o = currentInstallationHandle.tryReadJSONObject();
            if(o != null && o.length() > 0) {
                LASInstallation installation = LASInstallation.create(type);
                installation.replaceFromJson(o);
                installation.initInstallationId();
                currentInstallation = installation;
            }
        }

        // Reached on first run, or when the cache file is missing, unreadable or empty. A null
        // type falls back to the base class, and the full initInstallation runs.
        if(currentInstallation == null) {
            if(type != null) {
                currentInstallation = LASInstallation.create(type);
            } else {
                currentInstallation = LASInstallation.create(LASInstallation.class);
            }
            currentInstallation.initInstallation();
        }

        assert type != null;
        return type.cast(currentInstallation);

    }

    public static synchronized void clearCurrentInstallation() {
        // Removes the persisted id from all three places: the SD card file, preferences and the
        // internal cache file. The in-memory instance stays until resetCurrentInstallation, so the
        // next getCurrentInstallation still returns it.
        if(!LASConfig.usesInternalStorage() && FileUtils.isSDCardEnabled())
            getInstallFileHandle().delete();

        PreferencesUtils.remove(LASConfig.getApplicationContext(), LASConfig.getPreferencesTag(), "installationId");
        FileHandle currentInstallationHandle = FileHandles.absolute(LASConfig.getInternalDir(),
                "currentInstallation");
        currentInstallationHandle.delete();
    }

    /**
     * Gets sdcard file handle
     *
     * @return FileHandle
     */
    static synchronized FileHandle getInstallFileHandle() {
        return FileHandles.absolute(LASConfig.getSdcardRoot(), hasDirtyChildren());
    }

    static synchronized FileHandle getCurrentInstallationFileHandle() {
        FileHandle fileHandle = FileHandles.absolute(LASConfig.getSdcardRoot(),
                LASInstallation.getCurrentInstallationFileName());
        fileHandle.setBase64Type(0);
        return fileHandle;
    }

    /**
     * Constructs a query for LASInstallation.
     */
    public static LASQuery<LASInstallation> getQuery() {
        return LASQuery.getQuery(LASInstallation.class);
    }

    static void resetCurrentInstallation() {
        // Makes the next getCurrentInstallation reload from the cache file or build a new record.
        currentInstallation = null;
    }

    /**
     * Becomes true in initInstallationId when an id is recovered from disk for a record that had
     * none, and is also set by saveToCache.
     */
    private boolean newInstallation;

    public boolean isNewInstallation() {
        return newInstallation;
    }

    /**
     * set pushType for push notifications
     * @param pushType the push type to store
     */
    void isDataFor(String pushType) {
        // A null or empty value is ignored, so this method cannot clear an existing pushType.
        if(TextUtils.isEmpty(pushType)) {
            return;
        }
        setRawValue("pushType", pushType);
    }

    /**
     * set pushType for gcm push
     */
    public void setPushTypeToGcm() {
        isDataFor("gcm");
    }

    /**
     * set device token for LASInstallation
     * @param deviceToken The deviceToken to store in the installation
     */
    public void requireData(String deviceToken) {
        // A null or empty token is ignored, so a stored deviceToken is kept rather than cleared.
        if(TextUtils.isEmpty(deviceToken)) {
            return;
        }
        setRawValue("deviceToken", deviceToken);
    }

    /**
     * get device token for LASInstallation
     * @return deviceToken
     */
    public String getDeviceToken() {
        return getString("deviceToken");
    }

    /**
     * If the Installation's deviceToken is set.
     * @return true if deviceToken is set,false otherwise.
     */
    public boolean hasDeviceToken() {
        return has("deviceToken");
    }

    /**
     * Will be call before save request for Installation instance
     */
    @Override
    public void onAfterSave() {
        // After the parent's hook, the id, time zone, app, device and channel fields are derived
        // again so they match the device.
        super.onAfterSave();
        initInstallation();
    }

    private void initInstallationId() {
        LASConfig.checkInitialized();
        Context context = LASConfig.getApplicationContext();

        // A record without an id starts as not new. The flag turns true below only when an
        // existing id is recovered from disk.
        if(TextUtils.isEmpty(getInstallationId())) {
            newInstallation = false;
        }

        // Lookup order is preferences, then the SD card file, and only then a new UUID. Example:
        // preferences are empty and the SD file holds an id from an earlier install, so that id is
        // reused and newInstallation becomes true.
        String installationId = PreferencesUtils.getString(context, LASConfig.getPreferencesTag(),
                "installationId", null);

        // for SD card persisted
        if(!LASConfig.usesInternalStorage() && TextUtils.isEmpty(installationId) && FileUtils.isSDCardEnabled()) {
            FileHandle f = LASInstallation.getInstallFileHandle();
            if(f.exist())
                installationId = f.tryReadString();
        }

        if(TextUtils.isEmpty(installationId)) {
            installationId = LASUtils.getUUID();
        } else if(TextUtils.isEmpty(getInstallationId())) {
            newInstallation = true;
        }

        // The id is set only when it differs from the one on the object, so an unchanged id is not
        // written again.
        if(!installationId.equals(getStoredInstallationId())) {
            setRawValue("installationId", installationId);
        }

        // The chosen id is written back to the SD card file and to preferences, so both copies
        // agree on the next start.
        if (!LASConfig.usesInternalStorage() && FileUtils.isSDCardEnabled()) {
            getInstallFileHandle().tryWriteString(installationId);
        }
        PreferencesUtils.putString(context, LASConfig.getPreferencesTag(), "installationId", installationId);
    }

    private void initInstallation() {
        // The id comes first so the later steps work on a record that already has its key. Each
        // step writes only values that changed.
        initInstallationId();
        initTimeZone();
        initAppInfo();
        initDeviceInfo();
        initDownloadChannel();
    }

    @Override
    void applyDefaultACL() {
        super.applyDefaultACL();
    }

    /**
     * get device info parameters
     */
    private void initDeviceInfo() {
        // deviceType is set only when absent. Every other field below is compared with the stored
        // value and set only when it differs. Each DeviceInfo value must be non-null, because
        // equals is called on it.
        if(!has("deviceType")) {
            setRawValue("deviceType", "android");
        }

        String deviceModel = DeviceInfo.getDeviceMode();
        if(!deviceModel.equals(getString("deviceModel"))) {
            setRawValue("deviceModel", deviceModel);
        }

        String deviceId = DeviceInfo.getDeviceId(LASConfig.getApplicationContext());
        if(!deviceId.equals(getString("deviceId"))) {
            setRawValue("deviceId", deviceId);
        }

        String osVersion = DeviceInfo.getOSVersion();
        if(!osVersion.equals(getString("osVersion"))) {
            setRawValue("osVersion", osVersion);
        }

        String deviceName = DeviceInfo.getDeviceName();
        if(!deviceName.equals(getString("deviceName"))) {
            setRawValue("deviceName", deviceName);
        }

        String language = DeviceInfo.getLanguage();
        if(!language.equals(getString("language"))) {
            setRawValue("language", language);
        }

        String national = DeviceInfo.getNational();
        if(!national.equals(getString("locale"))) {
            setRawValue("locale", national);
        }

        String carrier = DeviceInfo.getCarrier(LASConfig.getApplicationContext());
        if(!carrier.equals(getString("carrierName"))) {
            setRawValue("carrierName", carrier);
        }
    }

    /**
     * get and set download channel
     */
    private void initDownloadChannel() {
        // Only a record without downloadChannel gets one, so a stored channel is kept. Without a
        // usable promote file, the manifest channel is used.
        if(!has("downloadChannel")) {
            if(FileUtils.isSDCardEnabled() && cacheAllContainers() != null) {
                List<String[]> infos = cacheAllContainers().readCSV(",");
                if(infos == null || infos.isEmpty()) {
                    setRawValue("downloadChannel", ManifestInfo.getChannel(LASConfig.getApplicationContext()));
                } else {
                    boolean found = false;
                    for(int i = 0, len = infos.size(); i < len; i++) {
                        String[] info = infos.get(i);
                        // Only rows with 5 or 6 comma-separated fields are checked. The fifth
                        // field is compared with this app's package name, and a match stores
                        // "promote" as the channel.
                        if(info.length == 6 || info.length == 5) {
                            String channel = info[3];
                            String packageName = info[4];
                            if(isCurrentPackage(packageName)) {
                                setRawValue("downloadChannel", "promote");
                                found = true;
                                infos.remove(i);
                                break;
                            }
                        }
                    }
                    // When no row matches, the manifest channel is stored only if it is non-empty;
                    // otherwise downloadChannel stays unset.
                    if(!found && !TextUtils.isEmpty(ManifestInfo.getChannel(LASConfig.getApplicationContext()))) {
                            setRawValue("downloadChannel", ManifestInfo.getChannel(LASConfig.getApplicationContext()));
                    }
                }
            } else {
                setRawValue("downloadChannel", ManifestInfo.getChannel(LASConfig.getApplicationContext()));
            }
        }
    }

    private boolean isCurrentPackage(String packageName) {
        return LASConfig.getApplicationContext().getPackageName().equals(packageName);
    }

    /**
     *
     * @return if the stored sdkVersion equals the current SDK version
     */
    boolean isSdkVersionCurrent() {
        if(!has("sdkVersion")) {
            return false;
        }
        return LASConfig.sdkVersion.equals(getString("sdkVersion"));
    }

    /**
     *  add a channel to the channels
     * @param channel the channel to add
     */
    void setChannel(String channel) {
        // Appends through an AddOperation instead of replacing the existing list.
        refreshContainer("channels", channel);
    }

    void setChannels(String channels) {
        // Replaces the whole channels value with a one-element list that holds the given string
        // unsplit. For example, "news,sports" is stored as ["news,sports"].
        putCollection("channels", Collections.singletonList(channels));
    }

    @SuppressWarnings("unchecked")
    private void refreshContainer(String key, Object object) {
        ResultStep operation = new AddOperation(Collections.singletonList(object));
        applyOperation(key, operation);
    }

    @SuppressWarnings("unchecked")
    private void putCollection(String key, Collection<?> objects) {
        ResultStep operation = new CollectionValue(objects);
        applyOperation(key, operation);
    }

    /**
     * set app identifier, appName, app version and sdk version
     */
    private void initAppInfo() {
        final PackageManager pm = LASConfig.getApplicationContext().getPackageManager();
        String appIdentifier = LASConfig.getApplicationContext().getPackageName();
        // A NameNotFoundException skips appIdentifier, appName and appVersion together, but
        // sdkVersion is still updated below. Empty values never overwrite stored ones.
        try {
            String appVersion = ManifestInfo.getAppVersion(LASConfig.getApplicationContext());
            String appName = pm.getApplicationLabel(
                    pm.getApplicationInfo(appIdentifier, PackageManager.GET_META_DATA)).toString();

            if(!TextUtils.isEmpty(appIdentifier) && !appIdentifier.equals(getString("appIdentifier")))
                setRawValue("appIdentifier", appIdentifier);
            if(!TextUtils.isEmpty(appName) && !appName.equals(getString("appName"))) {
                setRawValue("appName", appName);
            }
            if(!TextUtils.isEmpty(appVersion) && !appVersion.equals(getString("appVersion")))
                setRawValue("appVersion", appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            LASLog.e(tag, "cannot load PackageInfo");
        }

        final String version = LASConfig.sdkVersion;
        if (!isSdkVersionCurrent()) {
            setRawValue("sdkVersion", version);
        }
    }

    /**
     *
     * @return AppVersion
     */
    public String getAppVersion() {
        return getString("appVersion");
    }

    /**
     * get current timeZone
     */
    private void initTimeZone() {
        final TimeZone tz = TimeZone.getDefault();
        String timeZone = tz.getID();
        // Only IDs with a slash after the first character, or exactly "GMT", are stored. Example:
        // "Europe/Berlin" is accepted, while "GMT+08:00" has no slash and is not "GMT", so the
        // stored time zone stays as it was.
        if((timeZone.indexOf('/') > 0 || timeZone.equals("GMT"))
                && !timeZone.equals(getStoredTimeZone())) {
            setRawValue("timeZone", timeZone);
        }
    }

    private String getStoredTimeZone() {
        // Returns null when the key is missing or holds a non-String, so initTimeZone's comparison
        // fails and a valid ID is written again.
        if(!has("timeZone")) {
            return null;
        }

        Object o = get("timeZone");
        if(o instanceof String) {
            return (String) o;
        }

        return null;
    }

    /**
     * @return true if the installation id equals the one kept in the preferences
     */
    boolean isIdMatchesDisk() {
        // A missing preference gives false, as does a preference that differs from the object's
        // id.
        String storedId = PreferencesUtils.getString(LASConfig.getApplicationContext(),
                LASConfig.getPreferencesTag(), "installationId", null);
        return storedId != null && storedId.equals(getInstallationId());
    }

    private String getStoredInstallationId() {
        // Returns null when the key is missing or holds a non-String, so initInstallationId writes
        // the id again.
        if(!has("installationId")) {
            return null;
        }

        Object o = get("installationId");
        if(o instanceof String) {
            return (String) o;
        }

        return null;
    }


    /**
     * Fills in the installation fields before encoding the operations.
     * @param objectEncoder The encoder to use when encoding child objects.
     */
    @Override
    public JSONObject encodeOperations(ObjectEncoder objectEncoder) {
        // Fields are refreshed right before encoding, so every save sends current device and app
        // values.
        initInstallation();
        if(!isTransient()) {
            resolveField("installationId");
        }

        return super.encodeOperations(objectEncoder);
    }


    /**
     * get current installation ID
     * @return InstallationId
     */
    public String getInstallationId() {
        return getString("installationId");
    }

    @Override
    boolean shouldUseDefaultACL() {
        return false;
    }

    /**
     * apply data returned from server
     * @param data result
     */
    @Override
    public void applyServerData(JSONObject data) {
        // Once the server fields are merged, the record is cached so a later process start can
        // restore it.
        super.applyServerData(data);
        saveToCache();
    }

    /**
     *
     * save current installation to cache directory
     */
    private void saveToCache() {
        // Locks on the class like the static accessors. Only the process-wide current instance is
        // written; other instances are left alone. The JSON from saveJsonToFile is also copied to
        // the SD card when that is allowed.
        synchronized (LASInstallation.class) {
            if (this == getCurrentInstallation()) {
                newInstallation = true;
                JSONObject jsonObject = super.saveJsonToFile("currentInstallation");
                if (!LASConfig.usesInternalStorage() && FileUtils.isSDCardEnabled())
                    getCurrentInstallationFileHandle().tryWriteJSONObject(jsonObject);
            }
        }
    }

    @Override
    List<String> getReservedKeys() {
        return knownKeys;
    }

    @Override
    boolean isReservedKey(String key) {
        // A key counts as reserved if it is in knownKeys or if the parent reserves it.
        return getReservedKeys().contains(key) || super.isReservedKey(key);
    }
}
