/*
 * Sends the request for an LASObject as a JSON object request. ObjectSaveListener marks the object
 * dirty and completes the Integer callback with null.
 */
package unnamed;

import as.leap.LASObject;
import as.leap.callback.LASCallback;

class ObjectSaveTask extends BaseTask {
	LASObject object;
	ApiRequest session;
	LASCallback<Integer> callback;

	ObjectSaveTask(LASObject object, ApiRequest session, final LASCallback<Integer> callback) {
		this.object = object;
		this.session = session;
		this.callback = callback;
	}

	@Override
	public void execute() {
		requestObject(this.session, new ObjectSaveListener(this), this.callback);
	}
}
