/*
 * Carries a new private file, the previous file it is merged into, the request and a raw callback.
 * The request is sent as a JSON object request handled by PrivateFileListener.
 */
package unnamed;

import as.leap.LASPrivateFile;
import as.leap.callback.LASCallback;

class PrivateFileTask extends BaseTask{
	LASPrivateFile file;
	LASPrivateFile previousFile;
	ApiRequest session;
	LASCallback callback;

	PrivateFileTask(LASPrivateFile file, LASPrivateFile previousFile, ApiRequest session,  LASCallback callback) {
		this.file = file;
		this.previousFile = previousFile;
		this.session = session;
		this.callback = callback;
	}

	@Override
	public void execute() {
		requestObject(this.session, new PrivateFileListener(this), this.callback);
	}
}
