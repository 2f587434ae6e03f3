package unnamed;

import android.content.Context;

import as.leap.LASInstallation;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**会话信息构建器*/
public class SessionInfoBuilder extends BaseParamsBuilder {
    private Map<String,Object> cachedParams;

    public SessionInfoBuilder(){

    }

    /**
     * Base params are built once and cached; later calls reuse the first context, start time,
     * channel and flags, and only the event, duration, session id and user create time
     * change.
     */
    Map<String,Object> buildSessionParams(String eventName,Context ctx,long startTime,long duration, Boolean clearCache, Boolean isTrial, String sessionId, String installationId){
        if(null==cachedParams){
            cachedParams=super.buildBaseParams(ctx, clearCache, isTrial, startTime,LASInstallation.getCurrentDownloadChannel());
        }

        Map<String,Object> paramsMap=super.withDuration(eventName, duration, cachedParams);
        paramsMap.put("sessionId", sessionId);
        Date userCreateTime= LASInstallation.readCreatedAt();
        if(userCreateTime !=null){
            paramsMap.put("userCreateTime", toSeconds(userCreateTime.getTime()));
        }else{
            // With no known user create time, 0 is sent instead of leaving the key out.
            paramsMap.put("userCreateTime", 0);
        }
        return paramsMap;
    }

    public void addUserCreateTime(JSONObject jsonObject) {
        Date userCreateTime= LASInstallation.readCreatedAt();
        // Only fills in the create time when it is missing or 0, so an existing nonzero value is
        // kept.
        if(userCreateTime !=null && jsonObject.optLong("userCreateTime")==0L){
            try{
                jsonObject.put("userCreateTime", toSeconds(userCreateTime.getTime()));
            }catch (JSONException e) {
            }
        }
    }
}
