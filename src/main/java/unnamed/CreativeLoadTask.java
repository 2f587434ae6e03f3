package unnamed;

import android.os.Handler;

import as.leap.LASCreative;
import as.leap.LASInterstitial;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.FileHandle;

/**
 * Runs on the interstitial's executor once an ad was fetched: filters it, downloads its portrait
 * and landscape images and marks the interstitial ready. A failure is reported and, unless the
 * interstitial loads once, the ad is requested again after the interval.
 */
class CreativeLoadTask implements Runnable {

    final InterstitialCreativeCallback owner;
    final LASException exception;
    final LASCreative creative;

    CreativeLoadTask(InterstitialCreativeCallback owner, LASException exception, LASCreative creative) {
        this.owner = owner;
        this.exception = exception;
        this.creative = creative;
    }

    @Override
    public void run() {
        LASInterstitial interstitial = owner.interstitial;
        // The interstitial may be destroyed while this task waited on the executor. In that case
        // nothing is posted or requested.
        if (LASInterstitial.isDestroyed(interstitial)) {
            return;
        }
        Handler mainHandler = LASInterstitial.getMainHandler(interstitial);

        // A missing creative with no exception is reported as not found.
        if (exception != null || creative == null) {
            mainHandler.post(new ApiErrorTask(interstitial,
                    exception != null ? exception : LASExceptionHandler.notFound()));
            retry(interstitial);
            return;
        }

        // An ad for an app that is already installed is not shown.
        boolean installed;
        // Filter mode 0 checks by app store and mode 1 by URL scheme. Any other value disables the
        // filter.
        switch (LASInterstitial.getFilterMode(interstitial)) {
            case 0:
                installed = LASInterstitial.isAppStoreInstalled(creative);
                break;
            case 1:
                installed = LASInterstitial.isUrlSchemeInstalled(creative);
                break;
            default:
                installed = false;
                break;
        }
        if (installed) {
            mainHandler.post(new ApiErrorTask(interstitial, LASExceptionHandler.notFound()));
            retry(interstitial);
            return;
        }

        // Images of an earlier ad must not pass for this one's.
        FileHandle portrait = LASInterstitial.getPortraitCache(interstitial);
        FileHandle landscape = LASInterstitial.getLandscapeCache(interstitial);
        portrait.delete();
        landscape.delete();
        LASInterstitial.downloadTo(interstitial, creative.getPortraitUrl(), portrait);
        LASInterstitial.downloadTo(interstitial, creative.getLandscapeUrl(), landscape);

        // The ad is ready only when both orientations' images exist. Otherwise no error is posted,
        // only a retry.
        if (portrait.exist() && landscape.exist()) {
            LASInterstitial.setCreative(interstitial, creative);
            LASInterstitial.setReady(interstitial, true);
            mainHandler.post(new LoadedTask(interstitial));
        } else {
            retry(interstitial);
        }
    }

    /**
     * owner.token is the retry interval in milliseconds. Zero or less means load once, with no
     * retry. The sleep holds this thread, and an interrupt abandons the retry.
     */
    private void retry(LASInterstitial interstitial) {
        int interval = owner.token;
        if (interval > 0) {
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
            // The interstitial may have been destroyed during the sleep.
            if (!LASInterstitial.isDestroyed(interstitial)) {
                LASInterstitial.requestAd(interstitial, interval);
            }
        }
    }
}
