package as.leap;

import as.leap.callback.GetDataCallback;
import as.leap.callback.ProgressCallback;
import as.leap.callback.SaveCallback;
import as.leap.utils.LASUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ApiRequest;
import unnamed.BaseTask;
import unnamed.FileRequest;

/**
 * Manages saving and fetching of LASFile's.
 */
public final class LASFileManager {
    /**
     * Keys are random UUIDs handed back as request ids.
     */
    private static final Map<String, BaseTask> tasks = new ConcurrentHashMap<String, BaseTask>();
    /**
     * The lock keeps add, remove and the cancel-all loop with its clear from interleaving.
     */
    private static final Object lock = new Object();

    private LASFileManager() {
    }

    public static String addTask(BaseTask task) {
        synchronized (lock) {
            String requestId = LASUtils.getUUID();
            tasks.put(requestId, task);
            return requestId;
        }
    }

    public static void removeTask(String requestId) {
        synchronized (lock) {
            // A null id is ignored.
            if (requestId != null) {
                tasks.remove(requestId);
            }
        }
    }

    /**
     * @param file     file object to save
     * @param callback A callback which is called when the save completes.
     * @param progress A callback which is called to indicate the upload progress.
     */
    public static void saveInBackground(LASFile file, SaveCallback callback,
                                        ProgressCallback progress) {
        // Delegates with a chunk size of 0.
        saveInBackground(file, 0, callback, progress);
    }

    /**
     * @param file           file object to save
     * @param chunkSizeBytes The size of each request body in bytes
     * @param callback       A callback which is called when the save completes.
     * @param progress       A callback which is called to indicate the upload progress.
     */
    public static void saveInBackground(LASFile file, int chunkSizeBytes, SaveCallback callback,
                                        ProgressCallback progress) {
        FileRequest<LASFile> request = new FileRequest<>(ApiRequest.RequestType.UPLOAD, file, chunkSizeBytes, progress);
        request.execute(callback);
    }

    /**
     * @param callback A callback which is called when the save completes.
     */
    public static void saveInBackground(LASFile file, SaveCallback callback) {
        saveInBackground(file, 0, callback, null);
    }

    /**
     * @param file     file object from which to get data
     * @param callback A callback to be called when the get completes.
     * @param progress A callback which is called to indicate the download progress.
     */
    public static void getDataInBackground(LASFile file, GetDataCallback callback,
                                           ProgressCallback progress) {
        FileRequest<LASFile> request = new FileRequest<>(ApiRequest.RequestType.DOWNLOAD, file, progress);
        request.execute(callback);

    }

    /**
     * @param callback A callback to be called when the get completes.
     */
    public static void getDataInBackground(LASFile file, GetDataCallback callback) {
        getDataInBackground(file, callback, null);
    }

    /**
     * Cancels all saving LASFile's
     */
    public static void cancel() {
        synchronized (lock) {
            for (Map.Entry<String, ? extends BaseTask> task : tasks.entrySet()) {
                task.getValue().prepare();
            }
            tasks.clear();
        }
    }

    /**
     * Cancels the saving of the given file
     */
    public static void cancel(LASFile file) {
        synchronized (lock) {
            // Without a request id there is nothing registered, so nothing happens.
            String requestId = file.getRequestId();
            if (requestId != null) {
                BaseTask task = tasks.get(requestId);
                if (task != null) {
                    task.prepare();
                    tasks.remove(requestId);
                }
            }
        }
    }
}
