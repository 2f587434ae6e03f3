/*
 * Sends an object query for one class to its classes/<name>/query endpoint, either to find
 * matching objects or to count them. buildBody turns the query into JSON, rewrites the where
 * clause as a string, and adds the count flag when counting. execute routes counts to an
 * Integer-typed task and finds to a FindTask that yields a list.
 */
package unnamed;

import android.text.TextUtils;

import as.leap.LASObject;
import as.leap.LASQuery;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryRequest<T extends LASObject> extends ApiRequest {

  private LASQuery<T> query;

  public QueryRequest(RequestType requestType, LASQuery<T> query) {
    super(requestType);
    this.query = query;
    checkArgs();
  }

  @Override
  String buildBody() {
    try {
      // Only a limit of -1 is replaced, and the change lands on the caller's own query object,
      // since the field holds that reference.
      if (isCount() && query.getLimit() == -1) {
        query.setLimit(0);
      }//setting limit to 0 to avoid unnecessary transmission as we don't need any data other than count value.
      JSONObject jsonQuery = query.buildParams();

      //convert whereCondition to string format.
      JSONObject whereJson = jsonQuery.optJSONObject("where");
      if (null != whereJson) {
        // The where object becomes its JSON text; for example, {"where":{"a":1}} is sent as
        // {"where":"{\"a\":1}"}.
        jsonQuery.put("where", whereJson.toString());
      }

      if (isCount()) {
        try {
          jsonQuery.put("count", 1);
        } catch (JSONException e) {
          throw LASExceptionHandler.encodeJsonError("count", e);
        }
      }

      return LASUtils.getString(jsonQuery);
    } catch (JSONException e) {
      throw LASExceptionHandler.encodeJsonError("query", e);
    }
  }

  @Override
  String buildUrl() {
    // The class name is inserted as is; for example, Score gives classes/Score/query.
    return getBaseUrl() + "classes/" + query.getClassName() + "/query";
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
  int getMode() {
    return 1;
  }

  void checkArgs() {
    // A null query or an empty class name fails at construction, before buildUrl needs the name.
    Validator.assertNotNull(query, "Query");
    if (TextUtils.isEmpty(query.getClassName())) {
      throw LASExceptionHandler.missingClassName();
    }
  }


  @Override
  @SuppressWarnings("unchecked")
  public void execute(LASCallback callback) {
    // Types other than count and find start no task.
    if (isCount()) {
      (new RequestCallbackTask(this, (LASCallback<Integer>) callback)).execute();
    } else if (isFind()) {
      (new FindTask<T>(query, this, (LASCallback<List<T>>) callback)).execute();
    }
  }

}
