/*
 * Requests parameters as a JSON object. ParamListListener extracts the results array and calls
 * parseParams, which creates one object per element of the class named by className.
 */
package unnamed;

import as.leap.LASObject;
import as.leap.LASParam;
import as.leap.LASParamManager;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ParamListTask<T extends LASParam> extends BaseTask {
	ApiRequest session;
	LASCallback<List<T>> callback;
	/**
	 * Class name passed to LASObject.create for each parsed element.
	 */
	private String className;
	/**
	 * Value handed to LASParamManager.setLocale after a successful parse.
	 */
	private String cacheKey;


	ParamListTask(String className, ApiRequest session,String cacheKey, final LASCallback<List<T>> callback) {
		this.className = className;
		this.session = session;
		this.callback = callback;
		this.cacheKey = cacheKey;
	}

	@Override
	public void execute() {
		requestObject(session, new ParamListListener(this), callback);
	}

	protected List<T> parseParams(JSONArray array) throws LASException {
		// Null input is a not-found error; an empty array yields an empty list here.
		if (array == null){
			throw LASExceptionHandler.notFound("LASParam");
		}
		List<T> t =  new ArrayList<T>();
		try {
			int length = array.length();
			JSONObject jsonObj;
			for (int i = 0; i < length; i++) {
				jsonObj = array.getJSONObject(i);
				LASObject obj = LASObject.create(this.className);
				obj.replaceFromJson(jsonObj);
				t.add((T)obj);
			}
			// Runs only after every element has parsed, so a JSON error leaves the param manager
			// untouched.
			clearParamCache();
		} catch (JSONException e) {
			throw LASExceptionHandler.parseJsonError(e);
		}
		return t;
	}

	private void clearParamCache() {
		LASParamManager.setLocale(cacheKey);
	}
}
