/*
 * Sends the request as a JSON object request; JsonObjectListener hands the raw reply to the
 * callback.
 */
package unnamed;

import as.leap.callback.LASCallback;

import org.json.JSONObject;

class JsonObjectTask extends BaseTask {
    ApiRequest session;
    LASCallback<JSONObject> callback;

    JsonObjectTask(ApiRequest session, LASCallback<JSONObject> callback) {
        this.session = session;
        this.callback = callback;
    }

    public void execute() {
        requestObject(this.session, new JsonObjectListener(this), this.callback);
    }
}
