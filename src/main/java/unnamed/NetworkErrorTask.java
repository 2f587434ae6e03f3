package unnamed;

import as.leap.LASInterstitial;
import as.leap.exception.LASException;

import java.io.IOException;

/**
 * Reports a network failure of an ad image download to the interstitial's callback on the main
 * thread.
 */
public class NetworkErrorTask implements Runnable {

    final LASInterstitial interstitial;
    final IOException exception;

    public NetworkErrorTask(LASInterstitial interstitial, IOException exception) {
        this.interstitial = interstitial;
        this.exception = exception;
    }

    @Override
    public void run() {
        // The interstitial may be destroyed before this runs; then nothing is reported.
        if (!LASInterstitial.isDestroyed(interstitial) && LASInterstitial.getCallback(interstitial) != null) {
            // Every download IOException is reported with code 100 and its message.
            LASInterstitial.getCallback(interstitial).onFailed(
                    new LASException(100, exception.getMessage()));
        }
    }
}
