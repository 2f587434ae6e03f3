/*
 * Assembles the flat parameter map for one analytics event, mixing the caller's arguments with
 * device, app, user and installation values read from static helpers. Optional entries (userId,
 * count, userCreateTime, attrs) are left out when their source is absent, while a missing download
 * channel aborts the build.
 */
package unnamed;

import android.content.Context;

import as.leap.LASConfig;
import as.leap.LASInstallation;
import as.leap.LASUser;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.DeviceInfo;
import as.leap.utils.ManifestInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsParamsBuilder extends BaseParamsBuilder {

    /**
     * dura is stored as count only when positive, so zero or negative durations add no key;
     * timestamp and the installation creation time both go through the inherited toSeconds before
     * being stored.
     */
    public Map<String,Object> buildEventParams(String uuid,Context context,String eventId,long dura,long timestamp, Map<String,String> attrs){
        Map<String,Object> params = new HashMap<String,Object>();

        params.put("uuid",uuid);
        params.put("appId",LASConfig.getApplicationId());
        params.put("national", DeviceInfo.getNational());
        params.put("eventId",eventId);
        params.put("os",DeviceInfo.getDeviceType());

        String currentUserId = LASUser.currentUserObjectId();
        if(currentUserId != null){
            params.put("userId",currentUserId);
        }
        if(dura > 0){
            params.put("count",dura);
        }
        params.put("appUserId",LASInstallation.refreshContainers());

        Date userCreateAt = LASInstallation.readCreatedAt();
        if(userCreateAt != null){
            params.put("userCreateTime",toSeconds(userCreateAt.getTime()));
        }

        String chn = LASInstallation.getCurrentDownloadChannel();
        // A null channel throws here, so callers never receive a partly filled map.
        if(chn==null){
            throw LASExceptionHandler.channelNotSetUp();
        }

        params.put("channel",chn);
        params.put("appVersion",ManifestInfo.getAppVersion(context));
        params.put("timestamp",toSeconds(timestamp));

        // attrs is nested as a JSONObject; a null or empty map adds no attrs key at all.
        if(attrs!=null&&!attrs.isEmpty()){
            JSONObject json = new JSONObject(attrs);
            params.put("attrs",json);
        }

        return params ;

    }
}
