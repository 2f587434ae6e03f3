package as.leap;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import as.leap.callback.LASCallback;
import as.leap.utils.DeviceInfo;

import unnamed.AdRequestTask;
import unnamed.ApiRequest;

/**
 * Requests ads and sends their tracking records, and hands out the pending reward once the
 * advertised app is opened.
 */
public class LASAdManager {

    /**
     * The reward and callback of the ad dialog shown last; the install flow finishes it.
     */
    public static Pair<LASReward, LASInterstitial.InterstitialCallback> pendingReward;

    private LASAdManager() {
    }

    public enum AdType {
        INTERSTITIAL("interstitial");

        private String name;

        AdType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The steps of an ad a tracking record reports: shown, clicked, installed.
     */
    public enum TrackType {
        DISPLAY(1),
        CLICK(2),
        INSTALL(3);

        private int step;

        TrackType(int step) {
            this.step = step;
        }

        public int getStep() {
            return step;
        }
    }

    public static void requestAdvertisement(AdType type, String national, String lang, LASCallback<LASCreative> callback) {
        new AdRequestTask(ApiRequest.RequestType.FETCH, type, national, lang).execute(callback);
    }

    public static void trackAdvertisement(LASCreative creative, TrackType trackType) {
        // Tracking uses the device's own country and language, and nobody is told the result.
        new AdRequestTask(ApiRequest.RequestType.TRACK_AD, creative, trackType,
                DeviceInfo.getNational(), DeviceInfo.getLanguage()).execute(null);
    }

    public static void reportInstall(String trackingKey, String locale, String language) {
        // Install reports carry the locale and language given, with no callback.
        new AdRequestTask(trackingKey, locale, language).execute(null);
    }

    /**
     * Called when the user opened the advertised app: the pending reward goes to its callback on
     * the main thread, once.
     */
    public static void onAdActivated() {
        // Taken and cleared before posting, so a second call finds null and the reward is handed
        // out at most once.
        final Pair<LASReward, LASInterstitial.InterstitialCallback> reward = pendingReward;
        pendingReward = null;
        if (reward != null && reward.second != null) {
            // onFinished always runs on the main thread, whatever thread calls this.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    reward.second.onFinished(reward.first);
                }
            });
        }
    }
}
