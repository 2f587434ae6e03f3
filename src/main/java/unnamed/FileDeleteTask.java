/*
 * Holds a private file, the request and a callback, and sends the request as a JSON object request
 * handled by a ConfigResponseListener.
 */
package unnamed;

import as.leap.LASPrivateFile;
import as.leap.callback.LASCallback;

class FileDeleteTask extends BaseTask {
	ApiRequest session;
	LASCallback<Integer> callback;
	LASPrivateFile file;

	FileDeleteTask(LASPrivateFile file, ApiRequest session, final LASCallback<Integer> callback) {
		this.session = session;
		this.callback = callback;
		this.file = file;
	}

	@Override
	public void execute() {
		requestObject(this.session, new ConfigResponseListener(this), this.callback);
	}
}
