package com.bravavo.game.plugin.sns;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One share request from the game: {"description", "uploadImg", "toFriends"}; toFriends is a
 * JSON array or a comma-separated string of friend ids. Missing keys leave the defaults.
 */
public class Item_SNS_Share {

	public String description = "";
	public String uploadImg = "";
	/**
	 * This stays null when the share names no friends.
	 */
	public String[] toFriends = null;

	public void parseFromJsonString(String jsonInfo) {
		try {
			JSONObject js = new JSONObject(jsonInfo);
			description = js.optString("description", "");
			uploadImg = js.optString("uploadImg", "");
			// The array form is checked first, because optString on an array would give its JSON
			// text.
			JSONArray friends = js.optJSONArray("toFriends");
			if (friends != null) {
				toFriends = new String[friends.length()];
				for (int i = 0; i < friends.length(); i++) {
					toFriends[i] = friends.getString(i);
				}
			} else if (!TextUtils.isEmpty(js.optString("toFriends", ""))) {
				// Spaces are kept: "a, b" gives "a" and " b".
				toFriends = js.getString("toFriends").split(",");
			}
		} catch (JSONException e) {
			// On bad JSON, fields parsed before the failure keep their new values and the rest
			// keep theirs.
			e.printStackTrace();
		}
	}
}
