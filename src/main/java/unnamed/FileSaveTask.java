/*
 * Sends the request as a JSON object request. FileSaveListener then updates the held file from the
 * reply and completes the raw-typed callback.
 */
package unnamed;

import as.leap.LASPrivateFile;
import as.leap.callback.LASCallback;

class FileSaveTask extends BaseTask {
	LASPrivateFile file;
	ApiRequest session;
	LASCallback callback;

	FileSaveTask(LASPrivateFile file, ApiRequest session, LASCallback callback) {
		this.file = file;
		this.session = session;
		this.callback = callback;
	}

	@Override
	public void execute() {
		requestObject(this.session, new FileSaveListener(this), this.callback);
	}
}
