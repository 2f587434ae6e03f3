/*
 * Sends the request for a user as a JSON object request. UserSaveResponseListener merges the reply
 * into the user and returns the user to the callback.
 */
package unnamed;

import as.leap.AbstractUser;
import as.leap.callback.LASCallback;

class UserSaveTask<T extends AbstractUser> extends BaseTask {

	T user;
	ApiRequest session;
	LASCallback<T> callback;

	UserSaveTask(T user, ApiRequest session, final LASCallback<T> callback) {
		this.user = user;
		this.session = session;
		this.callback = callback;
	}

	@Override
	public void execute() {
		requestObject(session, new UserSaveResponseListener(this), this.callback);
	}
}
