/*
 * Builds one JSON record for a rewarded currency grant by merging SDK context (a new uuid, app id,
 * channel, app version, installation id, current user id) with the caller's transaction fields.
 * The private constructor leaves the static create as the only way in.
 */
package unnamed;

import android.content.Context;

import as.leap.LASConfig;
import as.leap.LASInstallation;
import as.leap.LASUser;
import as.leap.utils.JSONDelegate;
import as.leap.utils.LASUtils;
import as.leap.utils.ManifestInfo;

import org.json.JSONObject;

/**
 * A GameVirtualCurrency record: virtual currency the game system rewarded without payment.
 */
public class VirtualCurrencyEvent {

    private VirtualCurrencyEvent() {
    }

    /**
     * Caller fields map onto record keys: orderId becomes transactionId and rewardedSource becomes
     * reason; GameAnalyticsTest finds a reward by transactionId "f2-reward" and checks reason
     * "daily".
     */
    public static JSONObject create(String orderId, String productId, String title, String paySource,
                                    long priceAmount, String priceCurrency, long virtualCurrencyAmount,
                                    String sessionId, String mission, String rewardedSource) {
        // The channel is checked first, so a missing channel fails with a RuntimeException before
        // any other value is read.
        final String channelId = LASInstallation.getCurrentDownloadChannel();
        if (channelId == null) {
            throw new RuntimeException("Please set las_channel in AndroidManifest.xml before using analytics.");
        }

        final Context appContext = LASConfig.getApplicationContext();
        return new JSONDelegate().putAlways("uuid", LASUtils.getUUID())
                .putAlways("sessionId", sessionId)
                .putAlways("appId", LASConfig.getApplicationId())
                .putAlways("channel", channelId)
                .putAlways("appVersion", ManifestInfo.getAppVersion(appContext))
                .putAlways("installationId", LASInstallation.refreshContainers())
                .putAlways("userId", LASUser.currentUserObjectId())
                .putAlways("transactionId", orderId)
                .putAlways("productId", productId)
                .putAlways("title", title)
                .putAlways("paySource", paySource)
                .putAlways("priceAmount", priceAmount)
                .putAlways("priceCurrency", priceCurrency)
                .putAlways("virtualCurrencyAmount", virtualCurrencyAmount)
                .putAlways("mission", mission)
                .putAlways("reason", rewardedSource)
                .build();
    }
}
