/*
 * Sends an LASESQuery to the search service, either counting or retrieving matches. The
 * constructor stores the query before validate runs, because validate reads it. The query must be
 * non-null, have non-empty joined class names and report hasQuery. The URL ends in _count or
 * _search, and count bodies lose their paging keys.
 */
package unnamed;

import android.text.TextUtils;

import as.leap.LASESQuery;
import as.leap.LASObject;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

public class ESQueryRequest<T extends LASObject> extends ApiRequest  {
    public ESQueryRequest(RequestType requestType, LASESQuery<T> query) {
        super(requestType);
        this.query = query;
        validate();
    }

    @Override String buildUrl() {
        // The path is base + search/ + joined class names + /_count or /_search, so the names must
        // be non-empty, as validate enforces.
        String url = getBaseUrl() + "search/";
        url = url + query.joinClassNames();
        if (isCount()) {
            url += "/_count";
        } else {
            url += "/_search";
        }
        return url;
    }

    void validate() {
        Validator.assertNotNull(query, "Query");
        if(TextUtils.isEmpty(query.joinClassNames())){
            throw LASExceptionHandler.missingClassName();
        }
        if(!query.hasQuery()){
            throw new RuntimeException("query should not be empty");
        }
    }

    @Override String buildBody() {
        try{
            JSONObject queryObject = query.toJson();
            // For a count, the paging keys from and size are removed from the query JSON before it
            // is sent to _count.
            if(isCount()){
                queryObject.remove("from");
                queryObject.remove("size");
            }
            return LASUtils.getString(queryObject);
        }catch(JSONException e){
            // An encoding failure is rethrown as the error built by encodeJsonError, tagged
            // "query".
            throw LASExceptionHandler.encodeJsonError("query", e);
        }
    }

    @Override void handleResponse(JSONObject response) throws LASException {
        error = Validator.validate(response);
        if (error == null) {
            this.response = response;
        }
        deliver(this.response, error);
    }

    @Override int getMode() {
        return 1;
    }


    @Override
    public void execute(LASCallback callback) {
        // Count is checked before retrieve; any other request type starts no task.
        if (isCount()) {
            new RequestCallbackTask(this, callback).execute();
        }else if(isRetrieve()){
            new ESQueryTask<T>(query, this, callback).execute();
        }
    }

    private LASESQuery<T> query;
}
