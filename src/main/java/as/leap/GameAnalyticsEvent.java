/*
 * Buffers game mission, item and virtual currency records in a disk cache and uploads them in
 * batches. Loading the class registers one instance with the eventually job. Each track method
 * writes one entry named after its kind. onEvent reads up to 50 cached files, buildPayload groups
 * them under one key per kind, and a single CommandRequest sends the result, with the file list
 * passed to the success listener.
 */
package as.leap;

import as.leap.utils.FileHandles;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestManager;
import unnamed.GameAnalyticsSuccessListener;
import unnamed.ApiRequest;
import unnamed.GameAnalyticsErrorListener;
import unnamed.DiskCache;
import unnamed.CommandRequest;

public class GameAnalyticsEvent extends EventAdapter {

    private static final String TAG = GameAnalyticsEvent.class.getName();
    private static DiskCache cache = new DiskCache(LASConfig.getSubDir("GameAnalyticsCache"), 5 * 1024 * 1024, 500);

    static {
        GameAnalyticsEvent event = new GameAnalyticsEvent();
        LASConfig.getEventuallyJob().addEventListener(event);
    }

    public static String getTag() {
        return TAG;
    }

    public static DiskCache getCache() {
        return cache;
    }

    private static ILASCache.Entry buildEntry(String cacheKey, JSONObject jsonObject) {
        ILASCache.Entry entry = ILASCache.Entry.createEntry(cacheKey, "2.0");
        entry.mData = jsonObject.toString();
        return entry;
    }

    /**
     * Returns whatever the cache write returns; the callers ignore it.
     */
    private static File saveEntry(String eventName, JSONObject data) {
        ILASCache.Entry entry = buildEntry(eventName, data);
        return cache.write(entry);
    }

    static void trackGameMission(JSONObject data) {
        saveEntry("GameMission", data);
    }

    static void trackGameItem(JSONObject data) {
        saveEntry("GameItem", data);
    }

    static void trackVirtualCurrency(JSONObject data) {
        saveEntry("GameVirtualCurrency", data);
    }

    @Override
    public void onEvent(Object event) {
        List<File> fileList = cache.listFiles(50);
        if (fileList != null && !fileList.isEmpty()) {
            JSONObject payload = buildPayload(fileList);
            // A null payload here means an unreadable file was found; nothing is sent in that
            // pass.
            if (payload != null) {
                ApiRequest apiRequest = new CommandRequest(null, payload);
                apiRequest.prepare();
                RequestManager.getInstance()
                        .executeJsonObject(apiRequest,
                        new GameAnalyticsSuccessListener(this, apiRequest, fileList),
                        new GameAnalyticsErrorListener(this));
            }
        }
    }
    
    private JSONObject buildPayload(List<File> fileList) {
        JSONObject rootObject = null;
        if (fileList != null && !fileList.isEmpty()) {
            JSONArray missionArray = new JSONArray(), itemArray = new JSONArray(), currencyArray = new JSONArray();
            for (File file : fileList) {
                LASLog.androidLogger.debug(TAG, "[Load]" + file.getName());
                JSONObject fileDataJson = FileHandles.absolute(file).tryReadJSONObject();
                if (fileDataJson != null) {
                    String fileName = file.getName();
                    // Matched by name substring in this order; a readable file matching none is
                    // read but not added.
                    if (fileName.contains("GameMission")) {
                        missionArray.put(fileDataJson);
                    } else if (fileName.contains("GameItem")) {
                        itemArray.put(fileDataJson);
                    } else if (fileName.contains("GameVirtualCurrency")) {
                        currencyArray.put(fileDataJson);
                    }
                } else {
                    file.delete();
                    return rootObject;
                }
            }
            // Reached only when every file was readable; empty kinds are left out.
            rootObject = new JSONObject();
            if (missionArray.length() > 0) {
                try {
                    rootObject.put("GameMission", missionArray);
                } catch (JSONException e) {
                    LASLog.error(TAG, "encode game mission error");
                }
            }
            if (itemArray.length() > 0) {
                try {
                    rootObject.put("GameItem", itemArray);
                } catch (JSONException e) {
                    LASLog.error(TAG, "encode game item error");
                }
            }
            if (currencyArray.length() > 0) {
                try {
                    rootObject.put("GameVirtualCurrency", currencyArray);
                } catch (JSONException e) {
                    LASLog.error(TAG, "encode game virtual currency error");
                }
            }
        }
        return rootObject;
    }
}
