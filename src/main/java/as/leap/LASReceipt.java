package as.leap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store receipt to be verified by the cloud: the store's name and the receipt's own fields.
 */
public abstract class LASReceipt {

    abstract JSONObject toJson();

    abstract String getStore();

    /**
     * The body of a verify request: {"store": store name, "receipt": the receipt's fields}.
     */
    public JSONObject toRequestJson() {
        // JSONObject.put throws only for a null key or a non-finite number. Neither can occur
        // here, so the wrap serves only the checked signature.
        JSONObject json = new JSONObject();
        try {
            json.put("store", getStore());
            json.put("receipt", toJson());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json;
    }
}
