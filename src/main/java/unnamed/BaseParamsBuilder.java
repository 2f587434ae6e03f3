/*
 * Shared builder for the common analytics fields: app and device details, SDK and app version, and
 * the current user id when there is one. It also adds the upgrade and push flags, the session
 * start time in seconds and the app user id. buildDurationParams adds a uuid and a duration in
 * seconds on top of those fields.
 */
package unnamed;

import android.content.Context;

import as.leap.LASConfig;
import as.leap.LASInstallation;
import as.leap.LASUser;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.DeviceInfo;
import as.leap.utils.ManifestInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

class BaseParamsBuilder {

    Map<String, Object> buildBaseParams(Context context, Boolean versionChanged, Boolean isFirstResume,
                                        long sessionStartTime, String channel) {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("appId", LASConfig.getApplicationId());
        params.put("national", DeviceInfo.getNational());

        // A null channel throws instead of returning partial params.
        if (channel == null) {
            throw LASExceptionHandler.channelNotSetUp();
        }
        params.put("channel", channel);
        params.put("os", DeviceInfo.getDeviceType());
        params.put("osVersion", DeviceInfo.getOSVersion());
        params.put("deviceId", DeviceInfo.getDeviceId(context));
        params.put("language", DeviceInfo.getLanguage());
        params.put("network", DeviceInfo.getNetwork(context));
        params.put("carrier", DeviceInfo.getCarrier(context));
        params.put("resolution", DeviceInfo.getResolution(context));
        params.put("deviceModel", DeviceInfo.getDeviceMode());
        params.put("sdkVersion", LASConfig.VersionConstants.version);
        params.put("appVersion", ManifestInfo.getAppVersion(context));

        String userId = LASUser.currentUserObjectId();
        // The userId key is left out entirely when currentUserObjectId returns null.
        if (userId != null) {
            params.put("userId", userId);
        }
        params.put("upgrade", isTrue(versionChanged));
        params.put("push", isTrue(isFirstResume));
        params.put("startTime", toSeconds(sessionStartTime));
        params.put("appUserId", LASInstallation.refreshContainers());
        return params;
    }

    Map<String, Object> buildDurationParams(String uuid, Context context,
                                            long sessionStartTime, long duration,
                                            Boolean versionChanged, Boolean isFirstResume, String channel) {
        return withDuration(uuid, duration,
                buildBaseParams(context, versionChanged, isFirstResume, sessionStartTime, channel));

    }

    Map<String, Object> withDuration(String uuid, long duration, Map<String, Object> params) {
        // Copies the base map, so the map passed in is not changed.
        Map<String, Object> newParams = new HashMap<String, Object>(params);
        newParams.put("uuid", uuid);
        newParams.put("duration", toSeconds(duration));
        return newParams;
    }

    long toSeconds(long milliSeconds) {
        // Divides to two decimals rounding down, and longValue then drops the fraction. For
        // example, 1999 ms gives 1.99 and then 1, and -1500 gives -1.50 and then -1.
        return new BigDecimal(milliSeconds).divide(new BigDecimal(1000.0), 2, BigDecimal.ROUND_DOWN).longValue();
    }

    /**
     * null counts as false, so a flag not yet determined is sent as false.
     */
    boolean isTrue(Boolean b) {
        boolean result = false;
        if (b != null && b) {
            result = true;
        }
        return result;
    }
}
