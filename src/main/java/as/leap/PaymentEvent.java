/*
 * Stores payment JSON records in a disk cache and uploads them in batches when the eventually job
 * fires. trackPayment writes one cache entry per payment. Loading the class registers a single
 * listener instance with the eventually job. On each event, up to 50 cached files are read into
 * one JSON array and sent as a PaymentRequest, and the success callback receives the same file
 * list.
 */
package as.leap;

import as.leap.utils.FileHandles;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequest;
import unnamed.BatchFailureCallback;
import unnamed.BatchSuccessCallback;
import unnamed.DiskCache;
import unnamed.PaymentRequest;
import unnamed.RequestManager;

public class PaymentEvent extends EventAdapter{
    private static DiskCache cache = new DiskCache(LASConfig.getSubDir("PaymentCache"), (1024 * 1024) * 2, 500);

    private static final String className = PaymentEvent.class.getName();

    public static String getClassName() {
        return className;
    }

    public static DiskCache getCache() {
        return cache;
    }

    static {
        // This runs once, when the class is first loaded, for example by the first trackPayment
        // call. The private constructor keeps this the only listener instance.
        PaymentEvent paymentEvent = new PaymentEvent();
        LASConfig.getEventuallyJob().addEventListener(paymentEvent);
    }

    private PaymentEvent() {
    }

    /**
     * Returns null for a null or empty list. If any file cannot be read as JSON, that file is
     * deleted and null is returned for the whole batch, so the other files wait for the next
     * event.
     */
    private static JSONArray toJsonArray(List<File> paymentCache) {
        if (null == paymentCache || paymentCache.isEmpty()) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (File file : paymentCache) {
            LASLog.logger.log(className,"[Load]" + file.getName());
            JSONObject json = FileHandles.absolute(file).tryReadJSONObject();
            if (json == null) {
                file.delete();
                return null;
            } else {
                jsonArray.put(json);
            }
        }

        return jsonArray;
    }

    @Override
    public void onEvent(Object obj) {
        // Caps each upload at 50 cached files.
        final List<File> paymentCache = cache.listFiles(50);
        JSONArray jsonArray = toJsonArray(paymentCache);
        if (null == jsonArray || jsonArray.length() == 0) {
            return;
        }
        final ApiRequest request = new PaymentRequest(jsonArray);
        request.prepare();
        // The success callback gets paymentCache, the files whose contents were just sent, in the
        // same order as the array.
        RequestManager.getInstance().executeJsonObject(request,new BatchSuccessCallback(this,request,paymentCache),
                new BatchFailureCallback(this));
    }

    static void trackPayment(JSONObject payment) {
        saveToCache("Payment", payment);
    }

    private static File saveToCache(String fileName, JSONObject payment) {
        ILASCache.Entry cacheEntry = createCacheEntry(fileName, payment);
        return cache.write(cacheEntry);
    }

    private static ILASCache.Entry createCacheEntry(String fileName, JSONObject payment) {
        ILASCache.Entry entry = ILASCache.Entry.createEntry(fileName,"2.0");
        entry.mData = payment.toString();
        return entry;
    }
}
