/*
 * Queues marketing tracking records on disk and sends them later. cacheEvent wraps a JSON object
 * in a cache entry of type "marketing" and writes it to a DiskCache in the MarketingCache
 * subdirectory. Loading the class registers one instance as a listener on LASConfig's eventually
 * job. Its onEvent reads the cached files, deletes any that do not parse and sends each of the
 * rest as a MarketingRequest, passing the file to the success callback.
 */
package as.leap;

import android.text.TextUtils;

import as.leap.utils.FileHandles;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequest;
import unnamed.DiskCache;
import unnamed.MarketingRequest;
import unnamed.RequestManager;
import unnamed.SendErrorCallback;
import unnamed.SendSuccessCallback;

public class MarketingEvent extends EventAdapter {
    private static DiskCache cache = new DiskCache(LASConfig.getSubDir("MarketingCache"),
            2097152, 500);
    private static final String TAG = MarketingEvent.class.getName();

    static {
        // Runs once, when the class is first initialized (for example by the first cacheEvent
        // call), after the cache field above is set.
        MarketingEvent marketingEvent = new MarketingEvent();
        LASConfig.getEventuallyJob().addEventListener(marketingEvent);
    }

    /**
     * return the log tag of this event implementation
     * @return the log tag
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * return the cache of marketing logs
     * @return the cache
     */
    public static DiskCache getCache() {
        return cache;
    }

    private MarketingEvent() {
    }

    /**
     * Returns null for a null or missing file, for empty or unreadable text, and for text that is
     * not a JSON object.
     */
    private static JSONObject readJsonFile(File file) {
        JSONObject jsonObj = null;
        if (file == null || !file.exists()) {
            return null;
        }

        LASLog.internal.log(TAG, "[Load]" + file.getName());

        String jsonStr = FileHandles.absolute(file).tryReadString();

        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                jsonObj = new JSONObject(jsonStr);
            } catch (JSONException jsonExp) {
                LASLog.e(TAG, "encode json error");
            }
        }

        return jsonObj;
    }

    /**
     * sends the cached marketing logs
     *
     * @param msg the event
     */
    @Override
    public void onEvent(Object msg) {
        // Only the batch returned by listFiles(50) is handled on each event.
        List<File> files = cache.listFiles(50);
        if (files == null || files.isEmpty()) {
            return;
        }

        for (File file : files) {
            if (file == null || !file.exists()) {
                // A null or vanished file ends the whole pass, not just this entry.
                break;
            }

            JSONObject jsonObj = readJsonFile(file);
            if (jsonObj == null) {
                // Files that do not parse are deleted, so later passes do not retry them.
                file.delete();
                continue;
            }

            // Requests are only started here; SendSuccessCallback receives the file, while the
            // error callback gets only this listener.
            ApiRequest request = new MarketingRequest(jsonObj);
            request.prepare();

            // send the json request
            RequestManager.getInstance().executeJsonObject(request,
                    new SendSuccessCallback(this, request, file),
                    new SendErrorCallback(this));
        }

    }

    public static void cacheEvent(JSONObject obj) {
        writeEntry("marketing", obj);
    }

    private static File writeEntry(String type, JSONObject data) {
        ILASCache.Entry entry = createEntry(type, data);

        File file = cache.write(entry);

        return file;
    }

    /**
     * Entries get the given type and version "2.0", and the payload is the JSON text.
     */
    private static ILASCache.Entry createEntry(String type, JSONObject data) {
        ILASCache.Entry entry = ILASCache.Entry.createEntry(
                type, "2.0");
        entry.mData = data.toString();
        return entry;
    }

}
