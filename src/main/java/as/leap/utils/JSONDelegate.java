/*
 * Builds a JSONObject through chained puts, turning any JSONException into the error
 * LASExceptionHandler builds for the failing key. putIfNotNull skips null values, while putAlways
 * hands them to JSONObject.put, which removes the key on null. build returns the live object, so
 * later puts still change it.
 */
package as.leap.utils;

import as.leap.exception.LASExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONDelegate {
    private JSONObject json;

    public JSONDelegate() {
        json = new JSONObject();
    }

    public int length() {
        return json.length();
    }

    public JSONDelegate putIfNotNull(String key, Object value) {
        if (value != null) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                // The method declares no checked exception, so what encodeJsonError returns must
                // be unchecked; org.json raises JSONException here, for example, for a NaN double.
                throw (LASExceptionHandler.encodeJsonError(key, e));
            }
        }
        return this;
    }

    public JSONDelegate putAlways(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw (LASExceptionHandler.encodeJsonError(key, e));
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }

    public String buildString() {
        return LASUtils.getString(json);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
