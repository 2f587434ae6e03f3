/*
 * Receives an interstitial's creative fetch result and schedules a CreativeLoadTask with the
 * creative and any error on the interstitial's executor. The untyped result is cast to
 * LASCreative. Results that arrive after the executor has shut down are dropped.
 */
package unnamed;

import as.leap.LASCreative;
import as.leap.LASInterstitial;
import as.leap.callback.GetCallback;
import as.leap.exception.LASException;

public class InterstitialCreativeCallback extends GetCallback {
    final LASInterstitial interstitial;
    final int token;

    public InterstitialCreativeCallback(LASInterstitial interstitial, int token) {
        this.interstitial = interstitial;
        this.token = token;
    }

    @Override
    public void done(Object result, LASException e) {
        handleCreative((LASCreative) result, e);
    }

    public void handleCreative(LASCreative creative, LASException e) {
        if (!LASInterstitial.getExecutor(interstitial).isShutdown()) {
            LASInterstitial.getExecutor(interstitial).execute(new CreativeLoadTask(this, e, creative));
        }
    }
}
