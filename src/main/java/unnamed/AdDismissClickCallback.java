/*
 * Handles the accept click on the ad's active dialog. It closes that dialog, then either launches
 * the promoted package with a congratulation dialog over the ad activity, or finishes the activity
 * when no launch intent exists. In both branches the ad manager is told the ad was activated.
 */
package unnamed;

import android.content.Intent;

import as.leap.AdActiveDialog;
import as.leap.AdCongratulationDialog;
import as.leap.LASAdActivity;
import as.leap.LASAdManager;
import as.leap.utils.ManifestInfo;

public class AdDismissClickCallback implements AdActiveDialog.ClickCallback {

    final LASAdActivity activity;
    final String packageName;

    public AdDismissClickCallback(LASAdActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onClick() {
        LASAdActivity.getActiveDialog(activity).dismiss();

        // The package manager returns null when the package is not installed or has no launchable
        // activity, which sends control to the finish branch.
        Intent LaunchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (LaunchIntent != null) {
            AdCongratulationDialog congratulationDialog =
                new AdCongratulationDialog(activity);
            congratulationDialog.setClickCallback(new ClickDismissCallback(this, congratulationDialog));
            congratulationDialog.show();

            // The host app's ad activity is passed to the launched package only when the manifest
            // declares one.
            String appActivity = ManifestInfo.getAdActivity(activity);
            if (appActivity != null) {
                LaunchIntent.putExtra("as.leap.extra.promote", appActivity);
            }

            activity.startActivity(LaunchIntent);
        } else {
            activity.finish();
        }

        LASAdManager.onAdActivated();
    }

}
