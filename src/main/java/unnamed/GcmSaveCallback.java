/*
 * After the installation save that follows GCM registration succeeds, records the current app
 * version and an MD5 of the sender id in preferences under the app's preferences tag. A failed
 * save writes nothing.
 */
package unnamed;

import as.leap.LASConfig;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;
import as.leap.utils.ManifestInfo;
import as.leap.utils.Md5;
import as.leap.utils.PreferencesUtils;

class GcmSaveCallback extends SaveCallback {

    final GcmRegisterTask task;
    final String senderId;

    GcmSaveCallback(GcmRegisterTask task, String senderId){
        this.task = task;
        this.senderId = senderId;
    }

    @Override
    public void done(LASException e) {
        if(e == null){
            String version = ManifestInfo.getAppVersion(LASConfig.getApplicationContext());

            PreferencesUtils.putString(LASConfig.getApplicationContext(),
                    LASConfig.getPreferencesTag(), "gcm_appVersion", version);

            // Only the hash of the sender id is stored, so any later comparison has to hash the
            // sender id first.
            PreferencesUtils.putString(LASConfig.getApplicationContext(),
                    LASConfig.getPreferencesTag(), "gcm_senderId", Md5.encode(senderId));
        }
    }

}
