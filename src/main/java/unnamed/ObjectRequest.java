/*
 * Runs single-object and batch operations on LASObjects. The constructor used decides the mode:
 * the list constructor sets objects and makes isBatch true, and the single constructor sets object
 * and makes isSingleObject true. Combined with the request type, these predicates select update,
 * fetch, delete, get-installation, batch save, batch sync or delete-by-query. The same predicates
 * drive validate at construction, the URL, getMode, the body and the task chosen in execute. Save
 * paths call onAfterSave during validation, before any task runs.
 */
package unnamed;

import android.text.TextUtils;

import as.leap.LASObject;
import as.leap.callback.GetCallback;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.JSONDelegate;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import java.util.List;

import org.json.JSONObject;

public class ObjectRequest<T extends LASObject> extends ApiRequest {
  private List<T> objects;
  private T object;

  public ObjectRequest(RequestType type, List<T> objects) {
    super(type);
    this.objects = objects;
    validate();
  }

  public ObjectRequest(RequestType type, T object) {
    super(type);
    this.object = object;
    validate();
  }


  @Override String buildUrl() {
    String url = getBaseUrl();
    // Get-installation is tested first. A single object's URL gets the objectId only when one
    // exists, so a new object posts to classes/Foo and a stored one to classes/Foo/abc.
    if (isGetInstall()) {
      url += "classes/" + object.getClassName() + "/query";
    } else if (isSingleObject()) {
      url += "classes/" + object.getClassName();
      if (!TextUtils.isEmpty(object.getObjectId())) {
        url += "/" + object.getObjectId();
      }
    } else if (isBatch()) {
      url += "batch";
    }
    return url;
  }

  @Override int getMode() {
    // Order matters: batches of any type return 1 before the delete test. For a single update, an
    // empty objectId gives 1 and a present one gives 2.
    if (isBatch() || isGetInstall()) {
      return 1;
    }
    if (isFetch()) {
      return 0;
    }
    if (isDelete() || isDeleteByQuery()) {
      return 3;
    }
    if (isUpdate() && TextUtils.isEmpty(object.getObjectId())) {
      return 1;
    }
    return 2;
  }

  void validate() {
    // Delete-by-query has neither objects nor object, so it runs no checks here.
    if (isBatch() || isDeleteByQuery()) {
      if (isBatch()) {
        validateBatch();
        // Batch deletes need a class name and an objectId on every element. Batch saves need only
        // a class name, and each element gets onAfterSave at construction.
        if (isBatchSync()) {
          for (T o : objects) {
            assertObjectNotNull(o);
            assertClassName(o);
            assertObjectId(o);
          }
        } else {
          for (T o : objects) {
            assertObjectNotNull(o);
            assertClassName(o);
            o.onAfterSave();
          }
        }

      }
    } else {
      validateObjectNotNull();
      validateClassName();
      if (isFetch() || isDelete()) {
        validateObjectId();
      }
      if (isGetInstall()) {
        // Get-installation needs an installationId string on the object, since the body filters on
        // it.
        Validator.assertNotNull(object.getString("installationId"), "installationId");
      }
      if (isUpdate()) {
        // A single update runs onAfterSave here, when the request is constructed.
        object.onAfterSave();
      }
    }
  }

  private void assertObjectNotNull(LASObject o){
    Validator.assertNotNull(o, "Object");
  }

  private void validateObjectNotNull() {
    assertObjectNotNull(object);
  }

  private void assertClassName(LASObject o){
    if (TextUtils.isEmpty(o.getClassName())) {
      throw LASExceptionHandler.missingClassName();
    }
  }

  private void validateClassName() {
    assertClassName(object);
  }

  private void assertObjectId(LASObject o){
    if (TextUtils.isEmpty(o.getObjectId())) {
      throw LASExceptionHandler.missingObjectId();
    }
  }

  private void validateObjectId() {
    assertObjectId(object);
  }

  private void validateBatch() {
    Validator.assertNotNull(objects, "Objects");
    // Fifty objects pass and fifty-one throw batchOverflow.
    if (objects.size() > 50) {
      throw LASExceptionHandler.batchOverflow();
    }
  }

  @Override String buildBody() {
    // Fetches and single or query deletes, modes 0 and 3, send no body. Batch deletes get mode 1,
    // so they still build a body with buildDeleteBatch.
    if (getMode()==0||getMode()==3)
      return null;
    JSONObject obj=null;
    if (isGetInstall()) {
      // the installation is looked up by its installationId, like a query's where
      return LASUtils.getString(new JSONDelegate()
          .putIfNotNull("where", new JSONDelegate().putIfNotNull("installationId", object.getString("installationId")).buildString())
          .putIfNotNull("limit", 1).build());
    }
    if (isBatchSave()) {
      obj = LASObject.buildSaveBatch(objects);
    } else if (isBatchSync()) {
      obj = LASObject.buildDeleteBatch(objects);
    } else {
      // A single object sends its pending operations, encoded by PointerEncoder.
      obj = object.encodeOperations(PointerEncoder.getInstance());
    }
    return LASUtils.getString(obj);
  }

  @Override void handleResponse(JSONObject response) throws LASException {
    // Batch replies are neither validated nor stored here; deliver receives whatever response and
    // error fields are already set.
    if (!isBatch()) {
      error = Validator.validate(response);
      // An otherwise valid reply such as {"number":0} becomes updateFailed for an update or
      // deleteFailed for a delete; other types keep it as a success.
      if (response.has("number") && response.optInt("number") == 0 && error == null) {
        if (isUpdate()) {
          error = LASExceptionHandler.updateFailed();
        } else if (isDelete()) {
          error = LASExceptionHandler.deleteFailed();
        }
      }

      if (error == null) {
        this.response = response;
      }
    }
    deliver(this.response, error);
  }

  @Override public void execute(final LASCallback callback) {
    // An update starts SingleSaveTask only when needsSave(object, callback) returns true.
    if (isUpdate() && needsSave(object, callback)) {
      new SingleSaveTask<T>(object, this, callback).execute();
    } else if (isFetch()) {
      new SaveObjectTask<T>(object, this, callback).execute();
    } else if (isDelete()) {
      new ObjectSaveTask(object, this, callback).execute();
    } else if (isBatchSave()) {
      new BatchSaveObjectsTask<T>(objects, this, callback).execute();
    } else if (isBatchSync()) {
      new BatchSyncTask<T>(objects, this, callback).execute();
    } else if (isGetInstall()) {
      // The installation is looked up as a list query whose first result is handed on, so the
      // caller must pass a GetCallback for the cast to hold.
      new FindListTask<T>(object.getClassName(), this, new FirstResultCallback<T>((GetCallback<T>) callback)).execute();
    }
  }

  boolean isBatch() {
    return objects != null;
  }

  boolean isSingleObject() {
    return object != null;
  }

  @Override boolean isUpdate() {
    // Plain isUpdate and isDelete are narrowed to single objects; the batch forms use the parent
    // checks with isBatch.
    return super.isUpdate() && isSingleObject();
  }

  boolean isBatchSave() {
    return super.isUpdate() && isBatch();
  }

  @Override boolean isDelete() {
    return super.isDelete() && isSingleObject();
  }

  boolean isBatchSync() {
    return super.isDelete() && isBatch();
  }

  boolean isDeleteByQuery() {
    // A delete built with neither a list nor an object is treated as delete-by-query.
    return super.isDelete() && !isSingleObject() && !isBatch();
  }
}
