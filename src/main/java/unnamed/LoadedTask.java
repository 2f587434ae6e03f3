package unnamed;

import as.leap.LASInterstitial;

/**
 * Tells the interstitial's callback on the main thread that the ad is loaded.
 */
class LoadedTask implements Runnable {

    final LASInterstitial interstitial;

    LoadedTask(LASInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void run() {
        // Skipped when the interstitial was destroyed before this ran, or when no callback is set.
        if (!LASInterstitial.isDestroyed(interstitial) && LASInterstitial.getCallback(interstitial) != null) {
            LASInterstitial.getCallback(interstitial).onLoaded();
        }
    }
}
