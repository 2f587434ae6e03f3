package unnamed;

import as.leap.LASInterstitial;
import as.leap.exception.LASException;

/**
 * Reports a failed ad load to the interstitial's callback on the main thread.
 */
public class ApiErrorTask implements Runnable {

    final LASInterstitial interstitial;
    final LASException exception;

    public ApiErrorTask(LASInterstitial interstitial, LASException exception) {
        this.interstitial = interstitial;
        this.exception = exception;
    }

    @Override
    public void run() {
        // The interstitial may have been destroyed before this runs. A destroyed interstitial, or
        // one with no callback, gets nothing.
        if (!LASInterstitial.isDestroyed(interstitial) && LASInterstitial.getCallback(interstitial) != null) {
            LASInterstitial.getCallback(interstitial).onFailed(exception);
        }
    }
}
