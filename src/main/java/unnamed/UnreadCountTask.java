/*
 * Sends the request as a JSON object request; UnreadCountListener reports the reply's count to the
 * Integer callback.
 */
package unnamed;

import as.leap.callback.LASCallback;

class UnreadCountTask extends BaseTask {
	ApiRequest session;
	LASCallback<Integer> callback;

	UnreadCountTask(ApiRequest session, LASCallback<Integer> callback) {
		this.session = session;
		this.callback = callback;
	}

	@Override
	public void execute() {
		requestObject(this.session, new UnreadCountListener(this), this.callback);
	}
}
