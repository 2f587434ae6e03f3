/*
 * Queues ad-tracking data as entries in a disk cache and later sends them with one request per
 * file. Loading the class runs the static block, which registers a single instance with the
 * eventually job. onEvent reads up to 50 cached files and hands each readable one to an
 * AdRequestTask. trackAd only writes to disk, so nothing is sent until the next onEvent.
 */
package as.leap;

import android.text.TextUtils;

import as.leap.utils.FileHandles;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestManager;
import unnamed.ApiRequest;
import unnamed.DiskCache;
import unnamed.AdTrackSuccessListener;
import unnamed.AdTrackErrorListener;
import unnamed.AdRequestTask;

public class AdTrackEvent extends EventAdapter {

    private static final String TAG = AdTrackEvent.class.getName();
    /**
     * Cache directory AdAnalyticsCache with a 2 MiB size argument; this static field is
     * initialized before the static block below runs.
     */
    private static DiskCache cache = new DiskCache(LASConfig.getSubDir("AdAnalyticsCache"), 2 * 1024 * 1024, 500);

    static {
        AdTrackEvent event = new AdTrackEvent();
        LASConfig.getEventuallyJob().addEventListener(event);
    }
    
    public static String getTag() {
        return TAG;
    }

    public static DiskCache getCache() {
        return cache;
    }

    private AdTrackEvent() {
    }

    /**
     * Returns null for a null or missing file, an empty read, or text that is not valid JSON;
     * onEvent deletes the file in that case.
     */
    private static JSONObject loadEventFile(File file) {
        JSONObject object = null;
        if (file != null && file.exists()) {
            LASLog.androidLogger.debug(TAG, "[Load]" + file.getName());
            String dataStr = FileHandles.absolute(file).tryReadString();
            if (!TextUtils.isEmpty(dataStr)) {
                try {
                    object = new JSONObject(dataStr);
                } catch (JSONException e) {
                    LASLog.error(TAG, "encode json error");
                }
            }
        }
        return object;
    }

    @Override
    public void onEvent(Object event) {
        List<File> fileList = cache.listFiles(50);
        if (fileList != null && !fileList.isEmpty()) {
            // Sends each cached event; deletes files that are unreadable and stops at the first missing file.
            for (File file : fileList) {
                if (file != null && file.exists()) {
                    JSONObject object = loadEventFile(file);
                    if (object != null) {
                        ApiRequest apiRequest = new AdRequestTask(object);
                        apiRequest.prepare();
                        // Each file gets its own request; the success listener is given the file
                        // and the prepared request, and the error listener gets only this
                        // instance.
                        RequestManager.getInstance()
                                .executeJsonObject(apiRequest,
                                new AdTrackSuccessListener(this, apiRequest, file),
                                new AdTrackErrorListener(this));
                    } else {
                        file.delete();
                    }
                } else {
                    break;
                }
            }
        }
    }

    public static void trackAd(JSONObject data) {
        saveEntry("TrackAd", data);
    }

    private static File saveEntry(String eventName, JSONObject data) {
        ILASCache.Entry entry = createEntry(eventName, data);
        return cache.write(entry);
    }

    private static ILASCache.Entry createEntry(String eventName, JSONObject data) {
        ILASCache.Entry entry = ILASCache.Entry.createEntry(eventName, "2.0");
        entry.mData = data.toString();
        return entry;
    }
}
