/*
 * Buffers analytics records (new users, sessions, page views and custom events) as separate
 * entries in a disk cache and uploads them in batches. Each track method writes one entry named
 * after its kind. onEvent takes up to 50 cached files, buildPayload groups them into a single JSON
 * object keyed by kind, and one CommandRequestTask sends it. The success listener receives the
 * same file list that was sent.
 */
package as.leap;

import android.util.Log;

import as.leap.utils.FileHandles;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestManager;
import unnamed.ApiRequest;
import unnamed.DiskCache;
import unnamed.SessionInfoBuilder;
import unnamed.AnalyticsSuccessListener;
import unnamed.AnalyticsErrorListener;
import unnamed.CommandRequestTask;

public class AnalyticsEvent extends EventAdapter {

    private static final String TAG = AnalyticsEvent.class.getName();
    private static DiskCache cache = new DiskCache(LASConfig.getSubDir("AnalyticsCache"), 5 * 1024 * 1024, 500);

    public static String getTag() {
        return TAG;
    }

    public static DiskCache getCache() {
        return cache;
    }

    /**
     * Groups cached files into arrays by name substring and leaves empty arrays out. Returns null
     * for an empty list; unreadable files are skipped.
     */
    private static JSONObject buildPayload(List<File> fileList) {
        JSONObject rootObject = null;
        if (fileList != null && !fileList.isEmpty()) {
            JSONArray newUserArray = new JSONArray(), sessionArray = new JSONArray(), pageViewArray = new JSONArray(), customEventArray = new JSONArray();
            SessionInfoBuilder sessionInfoBuilder = new SessionInfoBuilder();

            JSONObject fileDataJson;
            for (File file : fileList) {
                LASLog.androidLogger.debug(TAG, "[Load]" + file.getName());
                fileDataJson = FileHandles.absolute(file).tryReadJSONObject();
                if (fileDataJson != null) {
                    // Kinds are told apart by file name substrings, tested in this order; a
                    // readable file whose name matches none of them is read but left out.
                    if (file.getName().contains("Session")) {
                        sessionInfoBuilder.addUserCreateTime(fileDataJson);
                        sessionArray.put(fileDataJson);
                    } else if (file.getName().contains("NewUser")) {
                        newUserArray.put(fileDataJson);
                    } else if (file.getName().contains("customEvent")) {
                        customEventArray.put(fileDataJson);
                    } else if (file.getName().contains("PageView")) {
                        pageViewArray.put(fileDataJson);
                    }
                } else {
                    // An unreadable file is left out of the payload; the rest of the batch is still sent.
                    LASLog.androidLogger.debug(TAG, "[Skip]" + file.getName());
                }
            }

            // Created whenever the list is non-empty, so a batch whose files were all unreadable
            // still yields an empty object rather than null.
            rootObject = new JSONObject();
            // Each kind is added only when it has at least one record, so an absent key means
            // none.
            if (newUserArray.length() > 0) {
                try {
                    rootObject.put("NewUser", newUserArray);
                } catch (JSONException e) {
                    LASLog.error(TAG, "encode new users error");
                }
            }
            if (sessionArray.length() > 0) {
                try {
                    rootObject.put("Session", sessionArray);
                } catch (JSONException e) {
                    LASLog.error(TAG, "encode sessions error");
                }
            }
            if (pageViewArray.length() > 0) {
                try {
                    rootObject.put("PageView", pageViewArray);
                } catch (JSONException e) {
                    LASLog.error(TAG, "encode pages error");
                }
            }
            if (customEventArray.length() > 0) {
                try {
                    rootObject.put("customEvent", customEventArray);
                } catch (JSONException e) {
                    LASLog.error(TAG, "encode events error");
                }
            }
        }
        return rootObject;
    }

    private static File saveEntry(String eventName, JSONObject data) {
        ILASCache.Entry entry = createEntry(eventName, data);
        return cache.write(entry);
    }

    /**
     * Every call stores the record; the log line below is extra and does not change what is
     * cached.
     */
    public static void trackPageView(JSONObject data) {
        saveEntry("PageView", data);
        // Debug-only trace, printed when debug logging is on and the record carries a duration.
        // Page and referer values equal to fixed marker ids are printed as start and end, and only
        // the last three characters of sessionId are shown.
        if (LASLog.debugEnabled && data.has("duration")) {
            String pageName = data.optString("url"), parentName = data.optString("referer");
            if ("21a9dc9376034b8a9326aae32dd99e6e".equals(pageName)) {
                pageName = "start";
            }
            if ("8cf1f64d97224f6eba3867b57822f528".equals(parentName)) {
                parentName = "end";
            }
            Log.d("[TEST]", "[page] sessionId:=" + data.optString("sessionId").substring(data.optString("sessionId").length() - 3)
                  + ", duration:=" + data.optString("duration") +
                  ", flow:=(" + pageName + " -> " + parentName + ")");
        }
    }

    static void trackCustomEvent(JSONObject data) {
        saveEntry("customEvent", data);
    }

    public static void trackSession(JSONObject data) {
        saveEntry("Session", data);
        // Same debug trace for sessions, showing the sessionId tail and the duration.
        if (LASLog.debugEnabled && data.has("duration")) {
            Log.d("[TEST]", "[session] sessionId:=" + data.optString("sessionId").substring(data.optString("sessionId").length() - 3)
                  + ", duration:=" + data.optString("duration"));
        }
    }

    static void trackNewUser(JSONObject data) {
        saveEntry("NewUser", data);
    }

    private static ILASCache.Entry createEntry(String eventName, JSONObject data) {
        // Uses the four-argument createEntry with two nulls, unlike the two-argument form used by
        // the other uploaders.
        ILASCache.Entry entry = ILASCache.Entry.createEntry(eventName, "2.0", null, null);
        entry.mData = data.toString();
        return entry;
    }

    @Override
    public void onEvent(Object event) {
        // Up to 50 files per pass go into one request; files not listed this time are not sent in
        // this pass.
        List<File> fileList = cache.listFiles(50);
        if (fileList != null && !fileList.isEmpty()) {
            JSONObject payload = buildPayload(fileList);
            // buildPayload returns null only for an empty list, which the check above already
            // excludes, so a request is made for every non-empty listing.
            if (payload != null) {
                ApiRequest apiRequest = new CommandRequestTask(null, payload);
                apiRequest.prepare();
                RequestManager.getInstance()
                        .executeJsonObject(apiRequest,
                        new AnalyticsSuccessListener(this, apiRequest, fileList),
                        new AnalyticsErrorListener(this));
            }
        }
    }
}
