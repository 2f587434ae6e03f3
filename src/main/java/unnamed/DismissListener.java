package unnamed;

import android.content.DialogInterface;

import as.leap.LASInterstitial;

/**
 * When the ad dialog closes, the shown ad is used up: the interstitial is not ready and loads the
 * next ad once.
 */
public class DismissListener implements DialogInterface.OnDismissListener {

    final LASInterstitial interstitial;

    public DismissListener(LASInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared first, so even a destroyed interstitial never reports a used ad as ready.
        LASInterstitial.setReady(interstitial, false);
        if (!LASInterstitial.isDestroyed(interstitial)) {
            // -1 asks for a single load, since retries only follow a positive interval.
            LASInterstitial.requestAd(interstitial, -1);
        }
    }
}
