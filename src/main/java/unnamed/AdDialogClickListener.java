/*
 * Handles a tap on an ad dialog. If the dialog has no creative, the tap only dismisses it.
 * Otherwise the tap reports a click for the creative and stores its coins and URL schema, together
 * with the dialog's interstitial callback, as the pending reward. It then fires that callback's
 * onClicked and tries to open a store page for the creative's app store id through an ACTION_VIEW
 * intent. The dialog is dismissed whether or not the launch succeeds.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;

import as.leap.AdDialog;
import as.leap.AdTestUtils;
import as.leap.LASAdManager;
import as.leap.LASLog;
import as.leap.LASReward;

/**
 * Handles a tap on the ad dialog: tracks the click, keeps the ad's reward pending, notifies any
 * listener, opens the store page, then dismisses.
 */
public class AdDialogClickListener implements View.OnClickListener {

    final AdDialog dialog;

    public AdDialogClickListener(AdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Without a creative there is nothing to track or open, so the tap just closes the dialog.
        if (AdDialog.getCreative(dialog) == null) {
            dialog.dismiss();

        } else {
            LASAdManager.trackAdvertisement(AdDialog.getCreative(dialog), LASAdManager.TrackType.CLICK);
            // Stores the clicked ad's reward and callback globally, replacing any earlier pending pair.
            LASAdManager.pendingReward = new Pair(new LASReward(AdDialog.getCreative(dialog).getCoins(),
                    AdDialog.getCreative(dialog).getUrlSchema()), AdDialog.getInterstitialCallback(dialog));
            // The callback is optional, and a null callback is still stored in the pending pair
            // above.
            if (AdDialog.getInterstitialCallback(dialog) != null) {
                AdDialog.getInterstitialCallback(dialog).onClicked();
            }
            // Any exception while building or launching the intent is only logged, so the
            // dismissal below still runs.
            try {
                Uri uri = null;
                try {
                    uri = Uri.parse("market://details?id=" + AdDialog.getCreative(dialog).getAppStoreId());
                } catch (ActivityNotFoundException anfe) {
                    uri = Uri.parse("https://play.google.com/store/apps/details?id=" + AdDialog.getCreative(dialog).getAppStoreId());
                }

                // a configured test URL replaces the store link
                if (AdTestUtils.dummyDownloadUrl != null) {
                    uri = Uri.parse(AdTestUtils.dummyDownloadUrl);
                }
                LASLog.i("AdDialog", "Download app from " + uri.getPath());
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(uri);
                // If no activity handles the first link, the same intent is retried with the https
                // store page for the same app id. A failure of that retry reaches the outer catch
                // and is logged.
                try {
                    dialog.getContext().startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + AdDialog.getCreative(dialog).getAppStoreId()));
                    dialog.getContext().startActivity(i);
                }
            } catch (Exception e) {
                LASLog.e("AdDialog", e);
            }
            dialog.dismiss();
        }
    }

}
