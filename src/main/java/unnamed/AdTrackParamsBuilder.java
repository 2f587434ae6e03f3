/*
 * Assembles the fields sent with an ad-tracking request. It takes the given request id, the
 * tracking key as scheduleId, and locale and language. To these it adds the app id, OS type, app
 * user id, channel, app version, device id and model, SDK version, and the step of the track type.
 */
package unnamed;

import android.content.Context;

import as.leap.LASAdManager;
import as.leap.LASConfig;
import as.leap.LASInstallation;
import as.leap.utils.DeviceInfo;
import as.leap.utils.ManifestInfo;

import java.util.HashMap;
import java.util.Map;

class AdTrackParamsBuilder extends BaseParamsBuilder {

    Map<String, Object> buildAdTrackParams(String trackingId, Context context, String key,
                                           String locale, String language,
                                           LASAdManager.TrackType trackType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uuid", trackingId);
        params.put("scheduleId", key);
        params.put("sourceAppId", LASConfig.getApplicationId());
        params.put("national", locale);
        params.put("language", language);
        params.put("os", DeviceInfo.getDeviceType());
        params.put("appUserId", LASInstallation.refreshContainers());
        params.put("channel", ManifestInfo.getChannel(context));
        params.put("appVersion", ManifestInfo.getAppVersion(context));
        params.put("deviceId", DeviceInfo.getDeviceId(context));
        params.put("deviceModel", DeviceInfo.getDeviceFlag(LASConfig.getApplicationContext()));
        params.put("sdkVersion", LASConfig.VersionConstants.version);
        // trackType must be non-null, since its step is read unconditionally.
        params.put("step", trackType.getStep());
        return params;
    }

}
