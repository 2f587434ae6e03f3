/*
 * Builds requests against the private-file storage host: upload, download, folder creation,
 * metadata listing, delete, move, copy, file status, batch delete, batch copy and move, and
 * storage statistics. Each constructor fills only the fields its type uses, and checkArgs then
 * validates them. For single-file operations, buildUrl puts the path, locale and flags into the
 * query string. buildBody writes a JSON list of paths only for the batch types. execute picks the
 * task for the type, and for upload it returns early when the file is not dirty.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import as.leap.LASConfig;
import as.leap.LASPrivateFile;
import as.leap.callback.LASCallback;
import as.leap.callback.ProgressCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateFileRequest extends ApiRequest {

  private LASPrivateFile       file;
  private ProgressCallback  progressCallback;
  /**
   * Passed to the upload task; only the first constructor sets it.
   */
  private int               chunkSize;

  /**
   * Download destination on the device; set only by the localPath constructor.
   */
  private String            localPath;
  /**
   * Name handed to the download task; set by the fileName constructor.
   */
  private String            remoteName;

  /**
   * Written as overwrite=true or overwrite=false on upload, move and copy URLs.
   */
  private boolean           overwrite;
  /**
   * Sent as list= on metadata URLs; buildUrl forces it to false for anything that is not a
   * directory.
   */
  private boolean           listFlag;
  private LASPrivateFile       sourceFile;
  private LASPrivateFile       targetFile;
  private List<LASPrivateFile> sources;
  private List<LASPrivateFile> targets;
  private List<LASPrivateFile> files;
  /**
   * Paging values for the metadata listing, appended as limit and skip.
   */
  private int               limit;
  private int               skip;

  public PrivateFileRequest(RequestType requestType, LASPrivateFile fileObj, int chunkSize,
      boolean overwrite, ProgressCallback callback) {
    super(requestType);
    this.file = fileObj;
    this.chunkSize = chunkSize;
    this.progressCallback = callback;
    this.overwrite = overwrite;
    checkArgs();
  }

  public PrivateFileRequest(RequestType requestType, LASPrivateFile fileObj,
      ProgressCallback progressCallback, String localPath) {
    super(requestType);
    this.file = fileObj;
    this.progressCallback = progressCallback;
    this.localPath = localPath;
    checkArgs();
  }

  public PrivateFileRequest(RequestType requestType, LASPrivateFile fileObj,
      String fileName, ProgressCallback progressCallback) {
    super(requestType);
    this.file = fileObj;
    this.progressCallback = progressCallback;
    this.remoteName = fileName;
    checkArgs();
  }

  public PrivateFileRequest(RequestType requestType, LASPrivateFile fileObj) {
    super(requestType);
    this.file = fileObj;
    checkArgs();
  }

  public PrivateFileRequest(RequestType requestType, LASPrivateFile fileObj, boolean listFlag) {
    // Defaults to the first 200 entries, starting from offset 0.
    this(requestType, fileObj, listFlag, 200, 0);
  }

  public PrivateFileRequest(RequestType requestType, LASPrivateFile fileObj, boolean listFlag,
      int limit, int skip) {
    super(requestType);
    this.file = fileObj;
    this.listFlag = listFlag;
    this.limit = limit;
    this.skip = skip;
    checkArgs();
  }

  public PrivateFileRequest(RequestType requestType, LASPrivateFile sourceFile,
      LASPrivateFile targetFile, boolean overwrite) {
    super(requestType);
    this.sourceFile = sourceFile;
    this.targetFile = targetFile;
    this.overwrite = overwrite;
    checkArgs();
  }

  public PrivateFileRequest(RequestType requestType, List<LASPrivateFile> files) {
    super(requestType);
    this.files = files;
    checkArgs();
  }

  public PrivateFileRequest(RequestType requestType, List<LASPrivateFile> sources,
      List<LASPrivateFile> targets) {
    super(requestType);
    this.sources = sources;
    this.targets = targets;
    checkArgs();
  }

  /**
   * The statistics request needs no file arguments.
   */
  public PrivateFileRequest() {
    super(RequestType.STATISTICS);
    checkArgs();
  }
  
  @Override
  String getBaseUrl() {
    // Every URL here is built on the storage base URL from LASConfig rather than the general API
    // base.
    return LASConfig.getCsBaseUrl();
  }

  @Override
  String buildUrl() {
    String baseUrl = getBaseUrl() + "privateFiles/";
    String url;
    if (isUpload()) {
      // Paths go through Uri.encode, which also escapes slashes; for example, docs/a.txt becomes
      // docs%2Fa.txt in the URL.
      url = baseUrl + "fileop/" + Uri.encode(file.getRemotePathWithoutSlash()) + "?locale="
          + file.getEncoding() + "&overwrite=" + (overwrite ? "true" : "false");
    } else if (isDownload()) {
      url = baseUrl + "fileop/" + Uri.encode(file.getRemotePathWithoutSlash());
    } else if (isCreateFolder()) {
      String locale = file.getEncoding();
      url = baseUrl + "createFolder/" + Uri.encode(file.getRemotePathWithSlash()) + "?locale=" + locale;
    } else if (isMetaData()) {
      String locale;
      // A non-directory never asks for a child listing, even if the caller set listFlag.
      if (file.getType() != LASPrivateFile.TYPE_DIRECTORY) {
        listFlag = false;
      }
      locale = file.getEncoding();
      // An empty remote path lists the root, with no path segment after metaData.
      if (TextUtils.isEmpty(file.getRemotePath())) {
        url = baseUrl + "metaData?locale=" + locale + "&list=" + listFlag;
      } else {
        url = baseUrl + "metaData/" + Uri.encode(file.getRemotePathWithoutSlash()) + "?locale=" + locale
            + "&list=" + listFlag;
      }
      // Paging is appended to both forms, giving for example ...&list=true&limit=200&skip=0.
      url += "&limit=" + limit + "&skip=" + skip;
    } else if (isDelete()) {
      url = baseUrl + "fileop/" + Uri.encode(file.getRemotePathWithoutSlash());
    } else if (isMove()) {
      // Move and copy put both slash-form paths in the query string, along with the source file's
      // locale.
      url = baseUrl + "move?locale=" + sourceFile.getEncoding() + "&overwrite="
          + (overwrite ? "true" : "false") + "&from_path="
          + Uri.encode(sourceFile.getRemotePathWithSlash()) + "&to_path=" + Uri
          .encode(targetFile.getRemotePathWithSlash());
    } else if (isCopy()) {
      url = baseUrl + "copy?locale=" + sourceFile.getEncoding() + "&overwrite="
          + (overwrite ? "true" : "false") + "&from_path="
          + Uri.encode(sourceFile.getRemotePathWithSlash()) + "&to_path=" + Uri
          .encode(targetFile.getRemotePathWithSlash());
    } else if (isBatchDelete()) {
      url = baseUrl + "batchdel";
    } else if (isStatistics()) {
      url = baseUrl + "statistics";
    } else if (isBatchCopy()) {
      url = baseUrl + "batchCopy";
    } else if (isBatchMove()) {
      url = baseUrl + "batchMove";
    } else {
      // A type with no branch here gets the bare privateFiles/ URL.
      url = baseUrl;
    }
    return url;
  }

  @Override
  int getMode() {
    // Upload uses mode 2 and delete uses 3. The grouped operations, including statistics and the
    // batch types, use 1. Download and metadata fall through to 0.
    return isUpload() ? 2
                      : (isCreateFolder() || isMove() || isFileStatus() || isCopy() || isBatchDelete() || isStatistics() || isBatchCopy() || isBatchMove()) ? 1
                                                                                                                                         : isDelete() ? 3
                                                                                                                                                      : 0;
  }

  /**
   * Runs from every constructor, so null arguments fail before any URL is built.
   */
  void checkArgs() {
    if (isDelete()) {
      Validator.assertNotNull(file, "file");
      Validator.assertNotNull(file.getRemotePath(), "remotePath");
    } else if (isUpload()) {
      Validator.assertNotNull(file, "file");
      Validator.assertNotNull(file.getLocalPath(), "localPath");
      Validator.assertNotNull(file.getRemotePath(), "remotePath");
    } else if (isCreateFolder()) {
      Validator.assertNotNull(file, "file");
      Validator.assertNotNull(file.getRemotePath(), "remotePath");
      Validator.assertTrue(file.getType() == LASPrivateFile.TYPE_DIRECTORY, "Argument is not a directory.");
    } else if (isMetaData()) {
      Validator.assertNotNull(file, "file");
    } else if (isMove() || isCopy()) {
      Validator.assertNotNull(sourceFile, "src");
      Validator.assertNotNull(sourceFile.getRemotePath(), "remotePath");
      Validator.assertNotNull(targetFile, "target");
      Validator.assertNotNull(targetFile.getRemotePath(), "remotePath");
    } else if (isFileStatus()) {
      Validator.assertNotNull(file, "file");
      Validator.assertNotNull(file.getRemotePath(), "remotePath");
    } else if (isBatchDelete()) {
      // Files already marked deleted are dropped before the count check, so the limit of 50
      // applies to the files actually sent; for example, 60 files with 15 deleted passes with 45.
      Validator.assertNotNull(files, "Files");
      List<LASPrivateFile> localDeleteList = new ArrayList<LASPrivateFile>();
      for (LASPrivateFile file : files) {
        if (!file.isDeleted()) {
          localDeleteList.add(file);
        }
      }
      // files is replaced by the filtered list, so buildBody and the delete task see only
      // undeleted files.
      files = localDeleteList;
      checkFileCount();
    } else if (isMetaData()) {
      Validator.assertNotLargerThan(limit, 2000, "limit");
    } else if (isBatchMove() || isBatchCopy()) {
      Validator.assertNotNull(sources, "srcs");
      Validator.assertNotNull(targets, "targets");
      // Sources and targets are paired by index, and buildBody reads targets.get(i) for each
      // source, so the two lengths must match.
      if (sources.size() != targets.size()) {
        throw new IllegalArgumentException(
            "size of srcs must be equal to size of targets");
      }
    }
  }

  private void checkFileCount() {
    Validator.assertNotNull(files, "Files");
    // More than 50 files throws batchOverflow; exactly 50 is allowed.
    if (files.size() > 50) {
      throw LASExceptionHandler.batchOverflow();
    }
  }

  @Override
  String buildBody() {
    JSONObject bodyJson = new JSONObject();
    // Stays null for every non-batch type, so those requests carry no body.
    String bodyJsonString = null;
    if (isBatchDelete()) {
      JSONArray array = new JSONArray();
      try {
        for (LASPrivateFile file : files) {
          // Each path is written in slash form into {"paths":[...]}.
          array.put(file.getRemotePathWithSlash());
        }
        bodyJson.put("paths", array);
      } catch (JSONException e) {
        throw LASExceptionHandler.encodeJsonError("paths", e);
      }
      bodyJsonString = LASUtils.getString(bodyJson);
    } else if (isBatchCopy() || isBatchMove()){
      JSONArray array = new JSONArray();
      int srcsSize = sources.size();
      for (int i = 0; i < srcsSize; i++) {
        // Each index becomes one {"from":...,"to":...} object in the paths array, kept in list
        // order.
        JSONObject pathJson = new JSONObject();
        try{
          pathJson.put("from", sources.get(i).getRemotePathWithSlash());
        } catch (JSONException e) {
          throw LASExceptionHandler.encodeJsonError("srcs", e);
        }
        try{
          pathJson.put("to", targets.get(i).getRemotePathWithSlash());
        } catch (JSONException e) {
          throw LASExceptionHandler.encodeJsonError("targets", e);
        }
        array.put(pathJson);
      }
      try {
        bodyJson.put("paths", array);
      } catch (JSONException e) {
        throw LASExceptionHandler.encodeJsonError("paths", e);
      }
      bodyJsonString = LASUtils.getString(bodyJson);
    }
    return bodyJsonString;
  }

  @Override
  void handleResponse(JSONObject responseJson) throws LASException {
    error = Validator.validate(responseJson);
    if (error == null) {
      response = responseJson;
    }
    deliver(response, error);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void execute(LASCallback callback) {
    // The unchecked casts depend on the caller passing a callback that fits the chosen task. For
    // example, metadata expects a list of files, but file status expects a single file.
    if (isUpload()) {
      // A file that is not dirty completes at once with null result and null error, and no upload
      // is sent.
      if (!file.isDirty()) {
        if (callback != null) {
          callback.internalDone(null, null);
        }
        return;
      }
      (new FileUploadTask(file, chunkSize, this, callback,
          progressCallback)).execute();
    } else if (isDownload()) {
      (new PrivateFileDownloadTask(this,file   ,
          remoteName, localPath,
          (LASCallback<String>) callback, progressCallback)).execute();
    } else if (isCreateFolder()) {
      (new FileSaveTask(file, this, (LASCallback<Void>) callback)).execute();
    } else if (isMetaData()) {
      (new PrivateFileInfoTask(file, this, (LASCallback<List<LASPrivateFile>>) callback)).execute();
    } else if (isDelete()) {
      (new FileDeleteTask(file, this, callback)).execute();
    } else if (isMove()) {
      (new PrivateFileTask(sourceFile, targetFile, this,
          (LASCallback<LASPrivateFile>) callback)).execute();
    } else if (isCopy()) {
      (new PrivateFileTask(sourceFile, targetFile, this, (LASCallback<Void>) callback)).execute();
    } else if (isFileStatus()) {
      (new PrivateFileInfoTask(file, this,
          (LASCallback<LASPrivateFile>) callback)).execute();
    } else if (isBatchDelete()) {
      (new PrivateFileDeleteTask(files, this,
          callback)).execute();
    } else if (isStatistics()) {
      (new FileStatsTask(this, callback)).execute();
    } else if (isBatchCopy() || isBatchMove()) {
      (new PrivateFileCompletionTask(sources, targets, this, callback)).execute();
    }

  }
}
