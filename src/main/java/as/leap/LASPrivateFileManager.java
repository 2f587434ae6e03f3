package as.leap;

import as.leap.callback.BatchCopyFileCallback;
import as.leap.callback.BatchMoveFileCallback;
import as.leap.callback.DeleteCallback;
import as.leap.callback.DownloadCallback;
import as.leap.callback.GetMetaDataCallback;
import as.leap.callback.GetUsageCallback;
import as.leap.callback.ProgressCallback;
import as.leap.callback.SaveCallback;
import as.leap.callback.ShareCallback;
import org.cryptonode.jncryptor.CryptorException;
import as.leap.utils.LASUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ApiRequest;
import unnamed.BaseTask;
import unnamed.PrivateFileRequest;

/**
 * The manager class for {@link LASPrivateFile}.
 * 
 */
public final class LASPrivateFileManager {

    /**
     * Running tasks keyed by generated id. Every access to the map also holds lock, so a
     * cancel-all cannot interleave with a register.
     */
    private static final Map<String, BaseTask> tasks = new ConcurrentHashMap<String, BaseTask>();
    private static final Object lock = new Object();

    static {
        LASUser user = LASUser.getCurrentUser();
        if (user != null) {
            String masterKey = user.getMasterKey();
            if (masterKey != null) {
                LASCryptor.INSTANCE.setMasterKey(masterKey);
            }
        }
    }

    private LASPrivateFileManager() {

    }

    /**
     * The returned id is what a file stores through setTaskId, so it can later be cancelled.
     */
    public static String registerTask(BaseTask task) {
        synchronized (lock) {
            String taskId = LASUtils.getUUID();
            tasks.put(taskId, task);

            return taskId;
        }
    }

    public static void unregisterTask(String taskId) {
        synchronized (lock) {

            // A null id is ignored.
            if (taskId != null) {
                tasks.remove(taskId);
            }
        }
    }

    /**
     * Save a file.
     * 
     * @param file a file.
     * @param chunkSize a chunk size.
     * @param overwrite true to overwrite.
     * @param saveCallback a save callback.
     * @param progressCallback a progress callback.
     */
    public static void saveInBackground(LASPrivateFile file, int chunkSize, boolean overwrite, SaveCallback saveCallback,
        ProgressCallback progressCallback) {
        new PrivateFileRequest(ApiRequest.RequestType.UPLOAD, file, chunkSize, overwrite, progressCallback).execute(saveCallback);
    }

    /**
     * Save a file.
     * 
     * @param file a file.
     * @param overwrite true to overwrite.
     * @param saveCallback a save callback.
     * @param progressCallback a progress callback.
     */
    public static void saveInBackground(LASPrivateFile file, boolean overwrite, SaveCallback saveCallback,
        ProgressCallback progressCallback) {
        // This overload passes 0 as the chunk size.
        new PrivateFileRequest(ApiRequest.RequestType.UPLOAD, file, 0, overwrite, progressCallback).execute(saveCallback);
    }

    /**
     * Save a file.
     * 
     * @param file a file.
     * @param saveCallback a save callback.
     * @param progressCallback a progress callback.
     */
    public static void saveInBackground(LASPrivateFile file, SaveCallback saveCallback, ProgressCallback progressCallback) {
        // This overload passes 0 as the chunk size and does not overwrite.
        new PrivateFileRequest(ApiRequest.RequestType.UPLOAD, file, 0, false, progressCallback).execute(saveCallback);
    }

    /**
     * Create a directory.
     * 
     * @param directory a directory.
     * @param saveCallback callback after creating directory.
     */
    public static void createDirectoryInBackground(LASPrivateFile directory, SaveCallback saveCallback) {
        new PrivateFileRequest(ApiRequest.RequestType.CREATE_FOLDER, directory).execute(saveCallback);
    }

    /**
     * Get meta data of a file or files in directory.
     * 
     * @param file a file.
     * @param listFlag true for listing files or directories in directory.
     * @param getMetaDataCallback callback.
     */
    public static void getMetaDataInBackground(LASPrivateFile file, boolean listFlag,
        GetMetaDataCallback getMetaDataCallback) {
        new PrivateFileRequest(ApiRequest.RequestType.FIND_FILES, file, listFlag).execute(getMetaDataCallback);
    }

    public static void getMetaDataInBackground(LASPrivateFile file, int limit, int skip,
        GetMetaDataCallback getMetaDataCallback) {
        // Always a listing request, paged by limit and skip.
        new PrivateFileRequest(ApiRequest.RequestType.FIND_FILES, file, true, limit, skip).execute(getMetaDataCallback);
    }

    /**
     * Get file data in a background thread.
     * 
     * @param file a file.
     * @param savePath a path in local file system.
     * @param getCallback a get callback
     * @param progressCallback a progress callback.
     */
    public static void getDataInBackground(LASPrivateFile file, String savePath, DownloadCallback getCallback,
        ProgressCallback progressCallback) {
        new PrivateFileRequest(ApiRequest.RequestType.DOWNLOAD, file, savePath, progressCallback).execute(getCallback);
    }

    /**
     * Get file data in a background thread with specified local file path.
     * 
     * @param file a file.
     * @param filePath a specified local file path.
     * @param getCallback a get callback
     * @param progressCallback a progress callback.
     */
    public static void getDataWithPathInBackground(LASPrivateFile file, String filePath, DownloadCallback getCallback,
        ProgressCallback progressCallback) {

        // filePath comes after the progress callback, which selects a different request
        // constructor than getDataInBackground.
        new PrivateFileRequest(ApiRequest.RequestType.DOWNLOAD, file, progressCallback, filePath).execute(getCallback);
    }

    public static void getDataInBackground(LASPrivateFile file, DownloadCallback getCallback,
        ProgressCallback progressCallback) {
        // A null save path is passed.
        new PrivateFileRequest(ApiRequest.RequestType.DOWNLOAD, file, null, progressCallback).execute(getCallback);
    }

    /**
     * Delete a file.
     * 
     * @param file a file.
     * @param deleteCallback callback.
     */
    public static void deleteInBackground(LASPrivateFile file, DeleteCallback deleteCallback) {
        new PrivateFileRequest(ApiRequest.RequestType.DELETE, file).execute(deleteCallback);
    }

    /**
     * Move file.
     * 
     * @param fromFile a from of file.
     * @param toFile a to of file.
     * @param overwrite true to overwrite.
     * @param saveCallback callback after moving file.
     */
    public static void moveInBackground(LASPrivateFile fromFile, LASPrivateFile toFile, boolean overwrite, SaveCallback saveCallback) {
        new PrivateFileRequest(ApiRequest.RequestType.MOVE, fromFile, toFile, overwrite).execute(saveCallback);
    }

    /**
     * Move all files.
     * 
     * @param fromFiles Source files needs to be moved.
     * @param targetFiles the list of target files.
     * @param batchMoveFileCallback callback after moving files.
     */
    public static void moveAllInBackground(List<LASPrivateFile> fromFiles, List<LASPrivateFile> targetFiles,
        BatchMoveFileCallback batchMoveFileCallback) {
        new PrivateFileRequest(ApiRequest.RequestType.BATCH_MOVE, fromFiles, targetFiles).execute(batchMoveFileCallback);
    }

    /**
     * Copy file.
     * 
     * @param fromFile
     * @param toFile
     * @param overwrite true to overwrite.
     * @param saveCallback callback after copying file.
     */
    public static void copyInBackground(LASPrivateFile fromFile, LASPrivateFile toFile, boolean overwrite, SaveCallback saveCallback) {
        new PrivateFileRequest(ApiRequest.RequestType.COPY, fromFile, toFile, overwrite).execute(saveCallback);
    }

    /**
     * Copy all files
     * 
     * @param fromFiles Source files needs to be copied.
     * @param targetFiles the list of target files.
     * @param batchCopyFileCallback callback after copying files.
     */
    public static void copyAllInBackground(List<LASPrivateFile> fromFiles, List<LASPrivateFile> targetFiles,
        BatchCopyFileCallback batchCopyFileCallback) {
        new PrivateFileRequest(ApiRequest.RequestType.BATCH_COPY, fromFiles, targetFiles).execute(batchCopyFileCallback);
    }

    /**
     * Share file.
     * 
     * @param file file needs to be shared
     */
    public static void shareInBackground(LASPrivateFile file, ShareCallback shareCallback) {
        new PrivateFileRequest(ApiRequest.RequestType.SHARE, file).execute(shareCallback);
    }

    public static void deleteAllInBackground(List<LASPrivateFile> privateFiles, DeleteCallback deleteCallback) {
        new PrivateFileRequest(ApiRequest.RequestType.BATCH_DELETE, privateFiles).execute(deleteCallback);
    }

    public static void getUsageInBackground(GetUsageCallback getUsageCallback) {
        // The no-argument request is the usage query.
        new PrivateFileRequest().execute(getUsageCallback);
    }

    /**
     * Uses the cryptor's master key. hasMasterKey reports whether one has been set.
     */
    public static byte[] encryptData(byte[] raw) throws CryptorException {
        return LASCryptor.INSTANCE.encrypt(raw);
    }

    public static byte[] decryptData(byte[] raw) throws CryptorException {

        return LASCryptor.INSTANCE.decrypt(raw);
    }

    public static boolean hasMasterKey() {
        return LASCryptor.INSTANCE.hasMasterKey();
    }

    public static void cancel() {
        synchronized (lock) {
            for (Map.Entry<String, BaseTask> entry : tasks.entrySet()) {
                // prepare() is what this class calls to cancel a task.
                entry.getValue().prepare();
            }

            // The files keep their task ids. Cancelling them later is a no-op because the ids are
            // gone from the map.
            tasks.clear();
        }
    }

    public static void cancel(LASPrivateFile file) {
        synchronized (lock) {
            String taskId = file.getTaskId();
            if (taskId != null) {
                BaseTask baseTask = tasks.get(taskId);
                if (baseTask != null) {
                    // The file's taskId field is not cleared here. Only the map entry is removed.
                    baseTask.prepare();
                    tasks.remove(taskId);
                }
            }
        }
    }
}
