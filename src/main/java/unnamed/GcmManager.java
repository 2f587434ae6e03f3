package unnamed;

import android.content.Context;
import android.text.TextUtils;

import as.leap.LASConfig;
import as.leap.LASInstallation;
import as.leap.utils.ManifestInfo;
import as.leap.utils.Md5;
import as.leap.utils.PreferencesUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Set;

/**
 * Registers the app with the push service (GCM) when sender ids are set, and again when the app
 * version or the sender ids changed since the last saved registration or no deviceToken is kept.
 */
public class GcmManager {

    public static final String TAG = GcmManager.class.getName();

    final Context context;
    GoogleCloudMessaging gcm;
    String registrationId;

    GcmManager(Context context) {
        // Keeps the application context so the manager does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static void initialize(Context context) {
        GcmManager manager = new GcmManager(context);
        if (manager.needsRegistration()) {
            new GcmRegisterTask(manager).execute();
        }
    }

    boolean needsRegistration() {
        String senderId = getSenderId();
        // With no sender ids, registration never happens.
        if (TextUtils.isEmpty(senderId)) {
            return false;
        }
        String prefs = LASConfig.getPreferencesTag();
        String version = PreferencesUtils.getString(context, prefs, "gcm_appVersion", null);
        // The sender ids are saved as an MD5 hash, so they are compared by hash. A never-saved
        // value is null and never matches.
        String senderHash = PreferencesUtils.getString(context, prefs, "gcm_senderId", null);
        return !TextUtils.equals(version, ManifestInfo.getAppVersion(context))
                || !TextUtils.equals(senderHash, Md5.encode(senderId))
                || !LASInstallation.getCurrentInstallation().hasDeviceToken();
    }

    /**
     * The sender ids set in LASConfig, joined with commas.
     */
    String getSenderId() {
        Set<String> senderIds = LASConfig.getSenderIds();
        // Joins under the set's lock so a concurrent change cannot break the iteration.
        synchronized (senderIds) {
            return TextUtils.join(",", senderIds);
        }
    }
}
