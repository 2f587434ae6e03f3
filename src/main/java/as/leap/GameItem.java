/*
 * Builds the JSON record for a game item event. Each static factory fills a fresh instance and
 * returns its toJson result at once, so the device, user and session values are read at creation
 * time. operateType distinguishes the factories: 0 with an amount, 1 without, and 2 with a reason.
 */
package as.leap;

import android.content.Context;

import as.leap.utils.JSONDelegate;
import as.leap.utils.LASUtils;
import as.leap.utils.ManifestInfo;

import org.json.JSONObject;

public class GameItem extends EventuallyDTO {
    
    /**
     * Written as virtualCurrencyAmount; only createWithAmount sets it, otherwise it stays 0.
     */
    private long amount;
    
    private String sessionId;
    
    private String type;
    
    private int number;
    
    private String mission;
    
    private String itemId;
    
    private String operateType;
    
    private String reason;
    
    public GameItem(){
    }
    
    static JSONObject createWithAmount(String itemId, String type, int number, long amount, String sessionId, String mission) {
        GameItem gi = new GameItem();
        gi.sessionId = sessionId;
        gi.itemId = itemId;
        gi.type = type;
        gi.number = number;
        gi.amount = amount;
        gi.operateType = "0";
        gi.mission = mission;
        
        return gi.toJson();
    }
    
    /**
     * amount is not set, so 0 is written for it.
     */
    static JSONObject createWithoutAmount(String itemId, String type, int number, String sessionId, String mission) {
        GameItem gi = new GameItem();
        gi.sessionId = sessionId;
        gi.itemId = itemId;
        gi.type = type;
        gi.number = number;
        gi.operateType = "1";
        gi.mission = mission;
        
        return gi.toJson();
    }
    
    /**
     * Only this factory sets reason; the others leave it null.
     */
    static JSONObject createWithReason(String itemId, String type, int number, String reason, String sessionId, String mission){
        GameItem gi = new GameItem();
        gi.sessionId = sessionId;
        gi.itemId = itemId;
        gi.type = type;
        gi.number = number;
        gi.operateType = "2";
        gi.mission = mission;
        gi.reason = reason;
        
        return gi.toJson();
    }

    @Override
    JSONObject toJson() {
        // Every factory calls toJson, so a missing channel makes all three throw RuntimeException
        // before any field is written.
        final String channelId = LASInstallation.getCurrentDownloadChannel();
        if(channelId == null){
            throw new RuntimeException("Please set las_channel in AndroidManifest.xml before using analytics.");
        }
        
        final Context appContext = LASConfig.getApplicationContext();
        // userId is whatever LASUser reports at build time.
        final String userId = LASUser.currentUserObjectId();
        // Every field is passed to putAlways, including ones a factory left at its default;
        // installationId comes from LASInstallation.refreshContainers().
        return new JSONDelegate().putAlways("uuid", LASUtils.getUUID())
                .putAlways("sessionId", sessionId)
                .putAlways("appId", LASConfig.getApplicationId())
                .putAlways("channel", channelId)
                .putAlways("appVersion", ManifestInfo.getAppVersion(appContext))
                .putAlways("installationId", LASInstallation.refreshContainers())
                .putAlways("userId", userId)
                .putAlways("itemId", itemId)
                .putAlways("type", type)
                .putAlways("number", number)
                .putAlways("virtualCurrencyAmount", amount)
                .putAlways("operateType", operateType)
                .putAlways("reason", reason)
                .putAlways("mission", mission)
                .build();
    }

}
