package com.bravavo.game.helper;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bundle to JSON text for the messages sent to the game; nested Bundles become nested objects.
 */
public class Helper_Json {

	public static String toJsonString(Bundle bundle) {
		// A null bundle gives "{}".
		return toJsonObject(bundle).toString();
	}

	private static JSONObject toJsonObject(Bundle bundle) {
		JSONObject obj = new JSONObject();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				try {
					if (value instanceof Bundle) {
						// Nested Bundles are converted recursively to any depth.
						obj.put(key, toJsonObject((Bundle) value));
					} else {
						// A null value is kept as JSON null rather than dropped.
						obj.put(key, value == null ? JSONObject.NULL : JSONObject.wrap(value));
					}
				} catch (JSONException e) {
					// A key that fails to convert is skipped and the others are kept.
					e.printStackTrace();
				}
			}
		}
		return obj;
	}
}
