/*
 * Builds an LASCreative from the adv object inside a handled reply and completes the CreativeTask
 * with it. The whole reply is also kept on the creative.
 */
package unnamed;

import as.leap.LASCreative;
import as.leap.LASObject;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;

import org.json.JSONObject;

class CreativeListener implements Response.Listener<JSONObject> {

	CreativeTask task;

	CreativeListener(CreativeTask creativeTask) {
		this.task = creativeTask;
	}

	@Override
	public void onResponse(JSONObject response) {
		deliver(response);
	}

	public void deliver(JSONObject response) {
		try {
			this.task.session.handleResponse(response);

			final JSONObject json = this.task.session.getResponse().optJSONObject("adv");

      // A missing or empty adv object is reported as not found, so the callback is not given an
      // empty creative.
      if (json == null || json.length() == 0) {
         throw LASExceptionHandler.notFound();
      }
			LASCreative creative = LASObject.create(LASCreative.class);
			creative.replaceFromJson(json);
			creative.setResponseJson(this.task.session.getResponse());
			this.task.complete(this.task.callback, creative, null, this.task.session);
		} catch (LASException e) {
			this.task.complete(this.task.callback, null, e, this.task.session);
		}
	}
}
