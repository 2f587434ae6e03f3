/*
 * Registers the device with Google Cloud Messaging off the main thread and records the result on
 * the current installation. The background step creates the GCM client on first use and registers
 * with the manager's sender id. It stores the registration id on the manager and the installation,
 * marks the installation for GCM push and saves it with GcmSaveCallback. onPostExecute then logs
 * the message built along the way.
 */
package unnamed;

import android.os.AsyncTask;

import as.leap.LASInstallation;
import as.leap.LASInstallationManager;
import as.leap.LASLog;

import com.google.android.gms.gcm.GoogleCloudMessaging;

class GcmRegisterTask extends AsyncTask<Void, Void, String> {

    final GcmManager manager;

    GcmRegisterTask(GcmManager manager){
        this.manager = manager;
    }

    @Override
    protected String doInBackground(Void... arg) {
        return registerInBackground(arg);
    }

    @Override
    protected void onPostExecute(String msg) {
        logResult(msg);
    }

    protected String registerInBackground(Void... arg) {
        String msg = "";
        try {
            // The client is cached on the manager, so later registrations reuse it.
            if (manager.gcm == null) {
                manager.gcm = GoogleCloudMessaging.getInstance(manager.context);
            }

            String senderId = manager.getSenderId();
            manager.registrationId = manager.gcm.register(senderId);
            msg = "Device registered, registration ID=" + manager.registrationId + ", using sender id " + senderId;

            LASInstallation installation = LASInstallation.getCurrentInstallation();
            installation.requireData(manager.registrationId);
            installation.setPushTypeToGcm();

            LASInstallationManager.saveInBackground(installation, new GcmSaveCallback(this, senderId));
        } catch (Exception ex) {
            msg = "Error :" + ex.getMessage();
            LASInstallationManager.saveInBackground(LASInstallation.getCurrentInstallation());
        }
        return msg;
    }

    protected void logResult(String msg){
        LASLog.i(GcmManager.TAG, "gcm register msg: " + msg);
    }

}
