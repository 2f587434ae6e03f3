/*
 * Builds role requests to update a role, fetch one by id, or fetch every role. buildUrl adds the
 * object id only for fetch by id. Both fetch types get mode 0, so buildBody sends nothing; other
 * types send the role's encoded operations. execute picks a task by type, listing the _Role class
 * for fetch-all.
 */
package unnamed;

import android.text.TextUtils;

import as.leap.LASRole;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import java.util.List;

import org.json.JSONObject;

public class RoleRequest<T extends LASRole> extends ApiRequest {

  /**
   * May be null only for fetch-all; checkArgs requires it for every other type.
   */
  private T role;

  public RoleRequest(RequestType requestType, T role) {
    super(requestType);
    this.role = role;
    checkArgs();
  }

  @Override
  String buildUrl() {
    // checkArgs runs again here, so update calls onAfterSave both at construction and when the URL
    // is built.
    checkArgs();
    String url = getBaseUrl() + "roles";

    return isFetchById() ? url + "/" + role.getObjectId() : url;
  }

  @Override
  int getMode() {
    // The fetch types use 0, update uses 1, and any other type uses 2.
    return (isFetchById() || isFetchAll())? 0: isUpdate() ? 1 : 2;
  }

  void checkArgs() {
    // Fetch-all is the only type allowed without a role.
    if (!isFetchAll()) {
      checkRole();
    }
    if (isFetchById()) {
      checkObjectId();
    }
    if (isUpdate()) {
      role.onAfterSave();
    }
  }

  private void checkRole() {
    Validator.assertNotNull(role, "Role");
  }

  private void checkObjectId() {
    if (TextUtils.isEmpty(role.getObjectId())) {
      throw LASExceptionHandler.missingObjectId();
    }
  }

  @Override
  String buildBody() {
    int httpMethod = getMode();
    String bodyJsonString = null;
    //get method doesn't have body, so just return.
    if (httpMethod == 0) {
      return bodyJsonString;
    }
    // Non-fetch types send the role's pending operations through PointerEncoder.
    return LASUtils.getString(role.encodeOperations(PointerEncoder.getInstance()));
  }

  @Override
  void handleResponse(JSONObject responseJson) throws LASException {

    error = Validator.validate(responseJson);

    // A zero "number" with no validation error becomes updateFailed or deleteFailed; other types
    // accept it.
    if (responseJson.has("number") && responseJson.optInt("number") == 0 && error == null) {
      if (isUpdate()) {
        error = LASExceptionHandler.updateFailed();
      } else if (isDelete()) {
        error = LASExceptionHandler.deleteFailed();
      }
    }

    if (error == null) {
      response = responseJson;
    }

    deliver(response, error);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void execute(LASCallback callback) {
    if (isUpdate()) {
      // When needsSave returns false, no task is started.
      if (needsSave(role, callback)) {
        (new SingleSaveTask(role, this, (LASCallback<T>) callback)).execute();
      }
    } else if (isFetchById()) {
      (new SaveObjectTask(role, this, (LASCallback<T>) callback)).execute();
    } else if (isFetchAll()) {
      (new FindListTask("_Role", this,
          (LASCallback<List<T>>) callback)).execute();
    }
  }

}
