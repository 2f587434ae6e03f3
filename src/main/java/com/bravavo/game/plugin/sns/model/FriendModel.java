package com.bravavo.game.plugin.sns.model;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

/**
 * A Facebook user as the game sees it: id, name and picture address.
 */
public class FriendModel {

	private String m_strId = "";
	private String m_strName = "";
	private String m_strPicture = "";

	/**
	 * user must not be null. Its id and name replace the "" defaults as given, null included.
	 */
	public FriendModel(GraphUser user) {
		m_strId = user.getId();
		m_strName = user.getName();
		// Invitable friends carry an invite token in place of an id, so the picture given with the
		// user comes first; the id's picture address is used only when none is given.
		JSONObject picture = user.getInnerJSONObject().optJSONObject("picture");
		JSONObject data = picture == null ? null : picture.optJSONObject("data");
		// A missing url gives "" here, which selects the id-based address below.
		String url = data == null ? "" : data.optString("url");
		m_strPicture = !"".equals(url) ? url : "https://graph.facebook.com/" + m_strId + "/picture";
	}

	public String getId() {
		return m_strId;
	}

	public String getName() {
		return m_strName;
	}

	public String getPicture() {
		return m_strPicture;
	}
}
