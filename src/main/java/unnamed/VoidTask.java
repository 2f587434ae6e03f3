/*
 * Sends the request through BaseTask.requestVoid; VoidListener completes the Integer callback with
 * null on any reply.
 */
package unnamed;

import as.leap.callback.LASCallback;

class VoidTask extends BaseTask {
	ApiRequest session;
	LASCallback<Integer> callback;

	VoidTask(ApiRequest session, LASCallback<Integer> callback) {
		this.session = session;
		this.callback = callback;
	}

	@Override
	public void execute() {
		requestVoid(this.session, new VoidListener(this), this.callback);
	}
}
