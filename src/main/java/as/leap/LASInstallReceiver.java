/*
 * Broadcast receiver for newly installed packages. On ACTION_PACKAGE_ADDED it looks up the
 * click-track string stored for that package by AdClickTrackTask and parses it into a
 * ContentRecord. It reports the install through LASAdManager and removes the stored track. When
 * the record's flag is set it also launches LASAdActivity with the record's values. Other actions
 * are only logged.
 */
package as.leap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import as.leap.utils.LASUtils;

import unnamed.AdClickTrackTask;
import unnamed.ContentRecord;

public class LASInstallReceiver extends BroadcastReceiver {

    private static final String TAG = LASInstallReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {

        LASLog.androidLogger.debug(TAG, "onReceive");
        LASLog.androidLogger.debug(TAG, "action = " + intent.getAction());
        LASLog.androidLogger.debug(TAG,"currentPageName = " + context.getPackageName());

        String packageName;
        String data;

        if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
            data = intent.getDataString();
            // Package-added intents carry data of the form "package:<name>", so removing the
            // prefix leaves the package name used as the lookup key.
            packageName = data.replace("package:","");
            LASLog.androidLogger.debug(TAG,"data = " + data);

            try {
                String clickTrack = AdClickTrackTask.getClickTrack(packageName);
                // Only packages with a stored click track go further; other installs end here.
                if(!TextUtils.isEmpty(clickTrack)){
                    LASLog.androidLogger.debug(TAG,"start monitor installation");
                    // When the parsed record is null, nothing is reported and the stored track is
                    // kept.
                    ContentRecord fromArray = ContentRecord.fromArray(LASUtils.divideCollection(clickTrack));
                    if(fromArray!=null){
                        LASAdManager.reportInstall(fromArray.getTitle(), fromArray.getSubtitle(), fromArray.getSummary());
                        // Removed after reporting, so another broadcast for the same package finds
                        // no track and reports nothing.
                        AdClickTrackTask.removeClickTrack(packageName);
                        if(fromArray.isFlagSet()) {
                            Intent startRemarkActivityIntent = new Intent();
                            // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is
                            // not an activity, and starting an activity from it without this flag
                            // throws.
                            startRemarkActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startRemarkActivityIntent.putExtra("packageName", packageName);
                            // The record's title, subtitle and summary go out as scheduleId,
                            // locale and language, the same three values passed to reportInstall.
                            startRemarkActivityIntent.putExtra("scheduleId", fromArray.getTitle());
                            startRemarkActivityIntent.putExtra("locale", fromArray.getSubtitle());
                            startRemarkActivityIntent.putExtra("language", fromArray.getSummary());
                            startRemarkActivityIntent.setClass(context, LASAdActivity.class);
                            context.startActivity(startRemarkActivityIntent);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and swallowed here, so a failed lookup, report or launch
                // never escapes onReceive.
                LASLog.error(TAG, e);
            }
        }
    }
}
