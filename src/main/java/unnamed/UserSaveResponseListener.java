/*
 * Completes a UserSaveTask by merging the handled reply into the task's user and passing that user
 * to the callback. If any step raises a LASException, that error is passed instead.
 */
package unnamed;

import as.leap.LASCryptor;
import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class UserSaveResponseListener implements Response.Listener<JSONObject> {

	UserSaveTask task;

	UserSaveResponseListener(UserSaveTask userSaveTask) {
		this.task = userSaveTask;
	}

	@Override
	public void onResponse(JSONObject response) {
		deliver(response);
	}

	public void deliver(final JSONObject response) {
		try {
			this.task.session.handleResponse(response);

			// The returned master key is re-encoded for local storage before the user is updated.
			if (this.task.session.getResponse().has("masterKey")) {
				try {
					String masterKey = this.task.session.getResponse().getString("masterKey");
					// Decryption uses the user's crypto password, so it must be set when the reply
					// arrives.
					String keyContent = LASCryptor.INSTANCE.decrypt(masterKey, this.task.user.getCryptoPassword());
					String savedKeyContent = LASCryptor.INSTANCE.createLocalFileMasterKey(keyContent);
					// The stored reply is changed in place, so the merge below sees the converted
					// key.
					this.task.session.getResponse().put("masterKey", savedKeyContent);
				} catch (Exception e) {
					// Any crypto or JSON failure is wrapped so the outer catch reports it to the
					// callback.
					throw new LASException(e);
				}
			}

			this.task.user.mergeFromJson(this.task.session.getResponse());
			this.task.complete(this.task.callback, this.task.user, null, this.task.session);
		} catch (LASException e) {
			this.task.complete(this.task.callback, null, e, this.task.session);
		}

	}

}
