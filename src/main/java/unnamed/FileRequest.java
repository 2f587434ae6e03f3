/*
 * Uploads, downloads and deletes an LASFile against the storage base URL from
 * LASConfig.getCsBaseUrl, not the shared base URL. New dirty files go to ByteUploadTask with the
 * chunk size and progress callback. Downloads go to FileDownloadTask and deletes go to VoidTask.
 * Every request except a delete gets a Content-Type header, and no JSON body is built for any
 * type.
 */
package unnamed;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import as.leap.LASConfig;
import as.leap.LASFile;
import as.leap.callback.LASCallback;
import as.leap.callback.ProgressCallback;
import as.leap.exception.LASException;
import as.leap.utils.Validator;

import java.util.Map;

import org.json.JSONObject;

/**
 * Run all file related task.
 */
public class FileRequest<T extends LASFile> extends ApiRequest  {
  /**
   * Create file request with file given.
   */
  public FileRequest(RequestType type, T file, ProgressCallback progressCallback) {
    // chunkSize stays 0 with this constructor, and that value is passed to ByteUploadTask as is.
    super(type);
    this.file = file;
    this.progressCallback = progressCallback;
    validate();
  }

  /**
   * Create file request with file and chunk size given.
   */
  public FileRequest(RequestType type,
                     T file,int chunkSize, ProgressCallback progressCallback) {
    super(type);
    this.file = file;
    this.chunkSize=chunkSize;
    this.progressCallback = progressCallback;
    validate();
  }

  @Override String getBaseUrl() {
    return LASConfig.getCsBaseUrl();
  }

  @Override String buildUrl() {
    String url = getBaseUrl();
    if (isNewFile()) {
      String fileName = file.getName();
      // A file with no name is uploaded under files/ followed by the current time in milliseconds.
      // The delete URL carries no file name, and download requests use the bare base URL.
      url += "files/" + (TextUtils.isEmpty(fileName) ? System.currentTimeMillis() + "" : fileName);
    } else if (isDelete()) {
      url += "files";
    }
    return url;
  }

  @Override Map<String, String> addSessionHeader(Map<String, String> headers) {
    headers = super.addSessionHeader(headers);
    if (!isDelete()) {
      String mimeType = file.getMimeType();
      // When the file gives no MIME type, the text after the last dot is looked up, so photo.jpg
      // asks MimeTypeMap for "jpg". A name with no dot or an unknown extension falls back to
      // application/octet-stream.
      if (TextUtils.isEmpty(mimeType) && file.getName() != null
          && file.getName().lastIndexOf(".") != -1) {
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
      }
      headers.put("Content-Type", mimeType == null ? "application/octet-stream" : mimeType);
    }
    return headers;
  }

  @Override int getMode() {
    if (isDelete()) {
      return 3;
    }
    return 0;
  }

  void validate() {
    // A delete needs a file with a non-null name, which is copied into name; an upload needs only
    // a non-null file. Downloads are not checked here.
    if (isDelete()) {
      name = file == null ? null : file.getName();
      Validator.assertNotNull(name, "name");
    } else if(isNewFile()) {
      Validator.assertNotNull(file, "file");
    }
  }

  @Override String buildBody() {
    return null;
  }

  @Override void handleResponse(JSONObject response) throws LASException {
    error = Validator.validate(response);
    if (error == null) {
      this.response = response;
    }
    deliver(this.response, error);
  }

  @Override public void execute(LASCallback callback) {

    if (isNewFile()) {
        // Nothing to upload when the file is not dirty
        if (!file.isDirty()) {
          // A clean file finishes at once through internalDone with two nulls and starts no task;
          // with a null callback nothing happens at all.
          if (callback != null) {
            callback.internalDone(null, null);
          }
        }else {
        new ByteUploadTask(file,chunkSize, this, callback, progressCallback).execute();
      }
    } else if (isDownload()) {
      new FileDownloadTask(file, callback, progressCallback).execute();
    } else if (isDelete()) {
      new VoidTask(this, callback).execute();
    }
  }

  private T file;
  /**
   * Set only by validate for delete requests.
   */
  private String name;
  private ProgressCallback progressCallback;
  private int chunkSize;
}
