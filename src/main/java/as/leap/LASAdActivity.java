package as.leap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.AdDismissClickCallback;

/**
 * Opened by LASInstallReceiver after an advertised app was installed: asks the user to open the
 * app to get the ad's coins.
 */
public class LASAdActivity extends Activity {

    private AdActiveDialog activeDialog;

    /**
     * Static, so AdDismissClickCallback in another package can reach the dialog.
     */
    public static AdActiveDialog getActiveDialog(LASAdActivity activity) {
        return activity.activeDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Any extra the starting intent lacks comes through as null and is passed on as null.
        String packageName = intent.getStringExtra("packageName");
        String scheduleId = intent.getStringExtra("scheduleId");
        String locale = intent.getStringExtra("locale");
        String language = intent.getStringExtra("language");

        activeDialog = new AdActiveDialog(this, new AdDismissClickCallback(this, packageName),
                packageName, scheduleId, locale, language);
        activeDialog.show();
    }
}
