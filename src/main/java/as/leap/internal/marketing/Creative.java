/*
 * Describes one creative of a campaign: a position, a URL for phone and one for tablet, and a
 * height and width for each, all parsed by fromJSON. Campaign.fromJSON calls it for each entry of
 * its creativeList and passes the entry's key as the objectId.
 */
package as.leap.internal.marketing;

import as.leap.exception.LASExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class Creative {
    private String position;
    private String phoneUrl;
    private String tabletUrl;
    private String objectId;
    private int phoneHeight;
    private int phoneWidth;
    private int tabletHeight;
    private int tabletWidth;

    public String getObjectId() {
        return objectId;
    }

    public String getPosition() {
        return position;
    }

    public String getPhoneUrl() {
        return phoneUrl;
    }

    public String getTabletUrl() {
        return tabletUrl;
    }

    public int getPhoneHeight() {
        return phoneHeight;
    }

    public int getPhoneWidth() {
        return phoneWidth;
    }

    public int getTabletHeight() {
        return tabletHeight;
    }

    public int getTabletWidth() {
        return tabletWidth;
    }

    public static Creative fromJSON(String objectId, JSONObject json) {
        // A null key or body yields null, which Campaign.fromJSON uses to skip the entry.
        if (objectId == null || json == null) {
            return null;
        }

        Creative creative = new Creative();

        creative.position = json.optString("position");

        JSONObject contentJsonObj = json.optJSONObject("content");
        // Content and size are optional as a whole, and an absent block leaves its fields at null
        // or 0. Once a block is present, both its phone and tablet entries are required. A missing
        // url, height or width throws the exception built by LASExceptionHandler.parseJsonError,
        // which must be unchecked because fromJSON declares none.
        if (contentJsonObj != null) {
            try {
                creative.phoneUrl = contentJsonObj.getJSONObject("phone").getString("url");
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }

            try {
                creative.tabletUrl = contentJsonObj.getJSONObject("tablet").getString("url");
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }
        }

        JSONObject sizeJsonObj = json.optJSONObject("size");
        if (sizeJsonObj != null) {
            try {
                JSONObject phoneSizeObj = sizeJsonObj.getJSONObject("phone");
                int phoneHeight = phoneSizeObj.getInt("height");
                int phoneWidth = phoneSizeObj.getInt("width");
                creative.phoneHeight = phoneHeight;
                creative.phoneWidth = phoneWidth;
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }

            try {
                JSONObject tabletSizeObj = sizeJsonObj.getJSONObject("tablet");
                int tabletHeight = tabletSizeObj.getInt("height");
                int tabletWidth = tabletSizeObj.getInt("width");
                creative.tabletHeight = tabletHeight;
                creative.tabletWidth = tabletWidth;
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }
        }

        // Set only after parsing succeeds, since any parse error above leaves the method by
        // throwing.
        creative.objectId = objectId;

        return creative;
    }

}
