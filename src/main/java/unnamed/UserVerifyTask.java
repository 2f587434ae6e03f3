/*
 * Sends a user's request as a JSON object request; UserVerifyListener marks the user verified and
 * completes the callback.
 */
package unnamed;

import as.leap.AbstractUser;
import as.leap.callback.LASCallback;

class UserVerifyTask<T extends AbstractUser> extends BaseTask {

	T user;
	ApiRequest session;
	LASCallback<T> callback;

	UserVerifyTask(T user, ApiRequest session, final LASCallback<T> callback) {
		this.user = user;
		this.session = session;
		this.callback = callback;
	}

	@Override
	public void execute() {
		requestObject(session, new UserVerifyListener(this), this.callback);
	}
}
