/*
 * Sends a logout request and, once the reply passes validation, clears the passport's state and
 * completes the callback with null. If handleResponse throws, the callback is completed with that
 * exception instead.
 */
package unnamed;

import as.leap.LASPassport;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Logs a passport out; on success it is no longer the current passport. The callback receives null.
 */
class LogoutTask<T extends LASPassport> extends BaseTask {

	final T passport;
	final ApiRequest session;
	final LASCallback<LASPassport> callback;

	LogoutTask(T passport, ApiRequest session, LASCallback<LASPassport> callback) {
		this.passport = passport;
		this.session = session;
		this.callback = callback;
	}

	@Override
	public void execute() {
		requestObject(session, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					session.handleResponse(response);
					// Clearing runs only after handleResponse returns without throwing, so a
					// failed logout leaves the passport's state untouched.
					passport.handleClear(true);
					complete(callback, null, null, session);
				} catch (LASException e) {
					complete(callback, null, e, session);
				}
			}
		}, callback);
	}
}
