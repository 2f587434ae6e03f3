/*
 * Sends the request as a JSON object request; CreativeListener turns the reply into an LASCreative
 * for the callback.
 */
package unnamed;

import as.leap.LASCreative;
import as.leap.callback.LASCallback;

class CreativeTask extends BaseTask {

	ApiRequest session;
	LASCallback<LASCreative> callback;

	CreativeTask(ApiRequest session, LASCallback<LASCreative> callback) {
		this.session = session;
		this.callback = callback;
	}

	@Override
	public void execute() {
		requestObject(this.session, new CreativeListener(this), this.callback);
	}
}
