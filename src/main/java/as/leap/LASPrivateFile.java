package as.leap;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import as.leap.exception.LASExceptionHandler;
import as.leap.utils.FileHandle;
import as.leap.utils.LASUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local representation of a private file or directory stored on the server.
 */
public class LASPrivateFile {

    /**
     * Chosen by the factory method. It is separate from directory, which only the server's is_dir
     * sets.
     */
    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIRECTORY = 1;

    private String localPath; // only in-memory data
    private String remotePath; // path to file on server
    private String size; // size of a human readed
    /**
     * Filled only from the server's "bytes" field. It stays 0 until then.
     */
    private long bytes; // size in bytes
    private Date createdAt; // creation date
    private Date updatedAt; // modifying date
    private boolean directory; // directory flag
    private String hash; // hash
    private String contentType; // content type
    private String encoding = "utf-8"; // encoding. The default value is utf-8

    private int type; // type: file or directory
    private List<LASPrivateFile> children; // list of children

    private boolean shared; // is shared or not
    private String sharedFrom; // who shared it
    /**
     * Starts true. Cleared once server data is applied or a local path is set.
     */
    private boolean dirty = true; // only in-memory data
    private String taskId; // task id
    private String sharedUrl;
    private String visibility;
    private boolean deleted; // deleted flag

    private LASPrivateFile() {
    }

    private LASPrivateFile(String remotePath) {
        this();
        this.remotePath = remotePath;
    }

    /**
     * Get root dir.
     * 
     * @return the root dir
     */
    public static FileHandle getFileRoot() {
        return LASConfig.getSubDir("files");
    }

    public static LASPrivateFile createFile(String localPath, String remotePath) {
        LASPrivateFile privateFile = new LASPrivateFile(remotePath);
        privateFile.localPath = localPath;
        privateFile.type = TYPE_FILE;
        return privateFile;
    }

    public static LASPrivateFile createFile(String remotePath) {
        LASPrivateFile privateFile = new LASPrivateFile(remotePath);
        privateFile.type = TYPE_FILE;
        return privateFile;
    }

    public static LASPrivateFile createDirectory(String remotePath) {
        LASPrivateFile privateFile = new LASPrivateFile(remotePath);
        privateFile.type = TYPE_DIRECTORY;
        return privateFile;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    /**
     * Get the remote path with the begin slash {@code /}. If the original remote path does not begin with the slash,
     * then then this method will insert a new slash to the begin of the original remote path.
     * 
     * @return the remote path with the begin slash
     */
    public String getRemotePathWithSlash() {
        // Null stays null. For example, "a/b" becomes "/a/b", and "/a/b" is returned unchanged.
        return remotePath != null && !remotePath.startsWith("/") ? "/" + remotePath : remotePath;
    }

    /**
     * Get the remote path without the begin slash. If original remote path does begin with the slash, then this method
     * will remove the begin slash from original remote path if the original remote path contains the begin slash.
     * 
     * @return the remote path without begin slash
     */
    public String getRemotePathWithoutSlash() {
        // Only the first slash is removed. For example, "//a" becomes "/a".
        return remotePath != null && remotePath.startsWith("/") ? remotePath.replaceFirst("/", "") : remotePath;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public Date getCreatedAt() {
        // Returns a copy, so callers cannot change the stored date.
        return createdAt == null ? null : new Date(createdAt.getTime());
    }

    public Date getUpdatedAt() {
        return updatedAt == null ? null : new Date(updatedAt.getTime());
    }

    public boolean isDirectory() {
        return directory;
    }

    private void parseMetadata(JSONObject json) {
        try {
            // size
            if (json.has("size")) {
                this.size = json.getString("size");
            }

            // bytes
            if (json.has("bytes")) {
                this.bytes = json.getLong("bytes");
            }

            // path
            if (json.has("path") && this.remotePath == null) {
                this.remotePath = json.getString("path");
            }

            // isDir
            if (json.has("is_dir")) {
                this.directory = json.getBoolean("is_dir");
            }

            // created
            if (json.has("createdAt")) {
                String strCreated = json.getString("createdAt");
                if (strCreated != null) {
                    this.createdAt = LASUtils.stringToDate(strCreated);
                }
            }

            // modified
            if (json.has("updatedAt")) {
                String strModified = json.getString("updatedAt");
                if (strModified != null) {
                    this.updatedAt = LASUtils.stringToDate(strModified);
                    // When the server sends no creation date, the update date is used for both.
                    if (this.createdAt == null) {
                        this.createdAt = updatedAt;
                    }
                }
            }

            // hash
            if (json.has("hash")) {
                this.hash = json.getString("hash");
            }

            // content-type
            if (json.has("Content-Type")) {
                this.contentType = json.getString("Content-Type");
            }

        } catch (JSONException e) {
            // Any field of the wrong type aborts the parse. Fields assigned before it keep their
            // new values.
            throw LASExceptionHandler.parseJsonError(e);
        }
    }

    public void applyJson(JSONObject json) {
        parseMetadata(json);

        this.dirty = false;
        this.taskId = null;
    }

    public void setLocalPath(String path) {
        // Drops the task id without cancelling the task, unlike setTaskId.
        this.dirty = false;
        this.taskId = null;
        this.localPath = path;
    }

    public void setTaskId(String taskId) {
        // cancel old task
        LASPrivateFileManager.cancel(this);
        this.taskId = taskId;
    }

    /**
     * Unlike applyJson, the task id is kept.
     */
    public void updateFromServer(JSONObject json) {
        parseMetadata(json);

        // get data from server. then modified flag set to false.
        this.dirty = false;
    }

    public void mergeFrom(LASPrivateFile mergedPrivateFile, JSONObject json) {

        parseMetadata(json);

        this.dirty = false;
    }

    public void mergeFromPeer(LASPrivateFile mergedPrivateFile, JSONObject json) {

        parseMetadata(json);

        this.dirty = false;
    }

    public void parseLinks(JSONObject json) {
        if (json.has("url")) {
            try {
                sharedUrl = json.getString("url");
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }
        }
        if (json.has("visibility")) {
            try {
                visibility = json.getString("visibility");
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }
        }
    }

    public void markDeleted(JSONObject json) {
        deleted = true;
    }

    public void parseDirectoryListing(JSONObject json) {
        parseMetadata(json);

        this.dirty = false;

        // isShared
        if (json.has("isShared")) {
            try {
                shared = json.getBoolean("isShared");
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }
        }

        // shared from
        if (json.has("shared_from")) {
            try {
                sharedFrom = json.getString("shared_from");
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }
        }

        // contents
        if (json.has("contents")) {
            try {
                JSONArray contents = json.getJSONArray("contents");
                int size = contents.length();
                // Reset on every listing. An empty contents array leaves null rather than an empty
                // list.
                this.children = null;
                if (size > 0) {

                    // initialize memory
                    this.children = new ArrayList<LASPrivateFile>();

                    // parse child and add it to list;
                    for (int i = 0; i < size; ++i) {
                        JSONObject content = contents.getJSONObject(i);
                        // check isDir
                        boolean isDir = content.optBoolean("is_dir");

                        // decoded remote path
                        String remotePath = Uri.decode(content.optString("path"));

                        LASPrivateFile child = !isDir ? createFile(remotePath) : createDirectory(remotePath);

                        // parse it
                        child.parseMetadata(content);
                        child.dirty = false;

                        // add to list
                        this.children.add(child);
                    }
                }
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }
        }
    }

    public List<LASPrivateFile> getChildren() {
        // Read-only view. It is null when no listing has been parsed or the listing was empty.
        return children == null ? null : Collections.unmodifiableList(children);
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public int getType() {
        return type;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    @Override
    public String toString() {
        return "[ size = " + size + " , bytes = " + bytes + " , path = " + remotePath + " , is_dir = " + directory
            + " , createdAt = " + createdAt + " , updatedAt = " + updatedAt + " , hash = " + hash + " , Content-Type = "
            + contentType + " ]";
    }

    public boolean isDirty() {
        return dirty;
    }

    public String getSharedUrl() {
        return sharedUrl;
    }

    public String getSharedVisiblity() {
        return visibility;
    }

    String getTaskId() {
        return taskId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    // Falls back to the remote path's extension, then to application/octet-stream.
    public String resolveContentType() {

        String mimeType = this.contentType;

        if (TextUtils.isEmpty(mimeType)) {
            // Uses the text after the last dot. For example, "docs/a.tar.gz" looks up "gz".
            if (getRemotePath() != null && getRemotePath().lastIndexOf(".") != -1) {
                String extension = getRemotePath().substring(getRemotePath().lastIndexOf(".") + 1);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }

        // Falls back to this when there is no explicit content type and the extension has no known
        // type.
        return TextUtils.isEmpty(mimeType) ? "application/octet-stream" : mimeType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

}
