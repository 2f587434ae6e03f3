/*
 * Sends the request as a JSON object request and hands the reply to a CoinCountListener, which
 * reports the coin count as an Integer.
 */
package unnamed;

import as.leap.callback.LASCallback;

class CoinCountTask extends BaseTask {
	ApiRequest session;
	LASCallback<Integer> callback;

	CoinCountTask(ApiRequest session, LASCallback<Integer> callback) {
		this.session = session;
		this.callback = callback;
	}

	@Override
	public void execute() {
		requestObject(this.session, new CoinCountListener(this), this.callback);
	}
}
