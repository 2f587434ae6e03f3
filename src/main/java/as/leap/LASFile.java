package as.leap;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import as.leap.exception.LASExceptionHandler;
import as.leap.utils.FileHandle;
import as.leap.utils.FileHandles;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LASFile {

    private String name;
    private byte[] data;
    private String mimeType;
    private String url;
    private boolean dirty;
    private String requestId;

    /**
     * Creates a new LASFile from an array of bytes with a specified file name and specified file
     * type.
     *
     * @param name     The file's name, ideally with extension.
     * @param data     The file's data.
     * @param mimeType The file's mime type.
     */
    public LASFile(String name, byte[] data, String mimeType) {
        // The limit is 104857600 bytes, which is 100 * 1024 * 1024. Exactly that size is still
        // accepted, and a null array throws NullPointerException.
        if (data.length > 104857600) {
            throw new IllegalArgumentException(String.format(getClass().getSimpleName()
                    + " must be less than %d bytes", 104857600));
        }

        this.name = name;
        // Copied, so later changes to the caller's array do not reach this file.
        this.data = Arrays.copyOf(data, data.length);
        this.mimeType = mimeType;
        // New local data counts as unsaved until a save or setData clears the flag.
        dirty = true;
    }

    /**
     * Creates a new LASFile from an array of bytes with a specified file name.
     *
     * @param name The file's name, ideally with extension.
     * @param data The file's data.
     */
    public LASFile(String name, byte[] data) {
        this(name, data, null);
    }

    /**
     * Creates a new LASFile from an array of bytes.
     *
     * @param data The file's data.
     */
    public LASFile(byte[] data) {
        this(null, data, null);
    }

    /**
     * Creates a new LASFile from an array of bytes with a specified file
     * type.
     *
     * @param data     The file's data.
     * @param mimeType The file's mime type.
     */
    public LASFile(byte[] data, String mimeType) {
        this(null, data, mimeType);
    }

    /**
     * @param name The file's name.
     * @param url  The URL of the file.
     */
    public LASFile(String name, String url) {
        this.name = name;
        this.url = url;
    }

    // Id of the pending request for this file
    String getRequestId() {
        return requestId;
    }

    /**
     * Any task still pending under the old request id is cancelled before the id is replaced.
     */
    public void setRequestId(String request) {
        LASFileManager.cancel(this);
        requestId = request;
    }

    /**
     * Gets the name of this file.
     *
     * @return The name of this file.
     */
    public String getName() {
        return name;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isDataAvailable() {
        return data != null || getCacheFile().exist();
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Gets the url of the file.
     *
     * @return The url of the file.
     */
    public String getUrl() {
        return url;
    }

    static FileHandle getCacheDirectory() {
        return LASConfig.getCacheSubDir("files");
    }

    static FileHandle getPersistentDirectory() {
        return LASConfig.getSubDir("files");
    }

    /**
     * Returns null when there is neither a name nor a url. Otherwise the url's last segment is
     * used, e.g. ".../a/b.png" gives "b.png".
     */
    public FileHandle getCacheFile() {
        FileHandle fileHandle = null;
        if (TextUtils.isEmpty(getName())) {
            if (!TextUtils.isEmpty(getUrl())) {
                String[] urlSplitter = getUrl().split("/");
                fileHandle = FileHandles.absolute(getCacheDirectory(), urlSplitter[urlSplitter.length - 1]);
            }
        } else {
            fileHandle = FileHandles.absolute(getCacheDirectory(), getName());
        }

        return fileHandle;
    }

    public FileHandle getPersistentFile() {
        FileHandle fileHandle = null;
        if (TextUtils.isEmpty(getName())) {
            if (!TextUtils.isEmpty(getUrl())) {
                String[] urlSplitter = getUrl().split("/");
                fileHandle = FileHandles.absolute(getPersistentDirectory(), urlSplitter[urlSplitter.length - 1]);
            }
        } else {
            fileHandle = FileHandles.absolute(getPersistentDirectory(), getName());
        }

        return fileHandle;
    }

    public String getContentType() {
        String contentType = getMimeType();
        // Falls back to the name's extension; "archive.tar.gz" looks up "gz".
        if (TextUtils.isEmpty(contentType) && getName() != null &&
                getName().lastIndexOf(".") != -1) {
            String extension = getName().substring(getName().lastIndexOf(".") + 1);
            contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        // Unknown types become "application/octet-stream".
        return TextUtils.isEmpty(contentType) ? "application/octet-stream" : contentType;
    }

    public void loadFromJson(JSONObject res) {
        if (res.has("name")) {
            try {
                name = res.getString("name");
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }
        }

        if (res.has("url")) {
            try {
                url = res.getString("url");
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }
        }

        // Name and url come first, so the cache file path below uses the server's values.
        dirty = false;
        requestId = null;
        getCacheFile().tryWriteBytes(data);
    }

    public void setData(byte[] data) {
        // Stores the given array itself, not a copy, unlike the constructors.
        this.data = data;
        dirty = false;
        requestId = null;
        getCacheFile().tryWriteBytes(this.data);
    }
}
