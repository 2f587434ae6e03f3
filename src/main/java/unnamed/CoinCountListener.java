/*
 * Completes a CoinCountTask with the integer coin field of the reply after the request has handled
 * it.
 */
package unnamed;

import as.leap.exception.LASException;
import com.android.volley.Response;

import org.json.JSONObject;

class CoinCountListener implements Response.Listener<JSONObject> {
	final CoinCountTask task;

	CoinCountListener(CoinCountTask task) {
		this.task = task;
	}

	public void onResponse(JSONObject response) {
		deliver(response);
	}

	public void deliver(JSONObject response) {
		try {
			this.task.session.handleResponse(response);
			// optInt yields 0 when the coin field is missing or not numeric, so such a reply
			// reports zero coins.
			int coin = response.optInt("coin");
			this.task.complete(this.task.callback, Integer.valueOf(coin), null, this.task.session);
		} catch (LASException e) {
			this.task.complete(this.task.callback, null, e, this.task.session);
		}
	}

}
