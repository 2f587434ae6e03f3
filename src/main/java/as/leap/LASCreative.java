package as.leap;

import org.json.JSONObject;

/**
 * An ad creative as served under "adv": its tracking key, the coins it rewards, the promoted app
 * ("promote": appStoreId and urlSchema) and the portrait and landscape image URLs.
 */
@LASClassName("_Creative")
public class LASCreative extends LASObject {

    private JSONObject responseJson;

    public LASCreative() {
    }

    public String getTrackingKey() {
        return getString("trackingKey");
    }

    public int getCoins() {
        return getInt("coins");
    }

    public JSONObject getPromote() {
        return getJSONObject("promote");
    }

    public String getAppStoreId() {
        // Null when the creative has no "promote" object or the object lacks appStoreId; the null
        // fallback of optString keeps a missing key from turning into an empty string.
        JSONObject promote = getPromote();
        return promote == null ? null : promote.optString("appStoreId", null);
    }

    public String getUrlSchema() {
        JSONObject promote = getPromote();
        // Same null rules as getAppStoreId, for the "urlSchema" key.
        return promote == null ? null : promote.optString("urlSchema", null);
    }

    public String getPortraitUrl() {
        return getString("portraitUrl");
    }

    public String getLandscapeUrl() {
        return getString("landscapeUrl");
    }

    public void setResponseJson(JSONObject responseJson) {
        this.responseJson = responseJson;
    }
}
