/*
 * Holds one marketing campaign parsed from a server JSON object, together with its creatives, a
 * local row id and state set after parsing: visibility, percent and validity. fromJSON builds the
 * object and keeps the whole source JSON as metadata. CampaignDao reads the getters when it writes
 * rows. matchesEvent and isDuringStartAndEnd test a campaign against an event name and a point in
 * time.
 */
package as.leap.internal.marketing;

import android.text.TextUtils;

import as.leap.LASLog;
import as.leap.utils.LASUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Campaign {
    private static final String logTag = Campaign.class.getName();

    /**
     * Values for the visibility field. fromJSON never sets visibility, so a freshly parsed
     * campaign reads as NOT_TAGGED (0).
     */
    public static final int NOT_TAGGED = 0;
    public static final int VISIBLE_BY_THE_INSTALLATION = 1;
    public static final int INVISIBLE_BY_THE_INSTALLATION = 2;

    private long start;
    private long end;
    private String scheduling;
    private int targetPer;
    private String title;
    private String type;
    private String objectId;
    private JSONObject metaData;
    private JSONArray targetEvent;
    private Date createdAt;
    private Date updatedAt;
    private Creative targetCreative;
    private String targetCreativeId;

    private boolean valid = false;

    private List<Creative> creativeList;
    /**
     * Stays -1 until setId stores a local row id.
     */
    private long localId = -1;

    private int visibility;
    private int percent; // 百分比

    public String getScheduling() {
        return scheduling;
    }

    public String getMetaDataString() {
        return metaData == null ? null : metaData.toString();
    }

    public String getTargetEventString() {
        return targetEvent == null ? null : targetEvent.toString();
    }

    /**
     * Scans targetEvent in order, comparing each element with event by equals. An absent or empty
     * array yields false. An element that cannot be read as a string is logged and skipped instead
     * of ending the scan.
     */
    public boolean matchesEvent(String event) {
        if (targetEvent != null && targetEvent.length() != 0) {
            int len = targetEvent.length();

            for (int i = 0; i < len; ++i) {
                try {
                    String target = targetEvent.getString(i);
                    if (event.equals(target)) {
                        return true;
                    }
                } catch (JSONException e) {
                    LASLog.e(logTag, "parse target event error", e);
                }
            }
        }

        return false;
    }

    public int getTargetPer() {
        return targetPer;
    }

    public int getVisibility() {
        return visibility;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setIsValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return this.valid;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String getTargetCreativeId() {
        return targetCreativeId;
    }

    public boolean hasTargetCreative() {
        return !TextUtils.isEmpty(targetCreativeId);
    }

    public boolean hasCreativeList() {
        return creativeList != null && creativeList.size() > 0;
    }

    public List<Creative> getCreativeList() {
        return creativeList;
    }

    /**
     * Keeps targetCreativeId in step with the object: null clears both, and otherwise the id is
     * taken from the creative. setTargetCreativeId, by contrast, changes only the id.
     */
    public void setTargetCreative(Creative creative) {
        if (creative == null) {
            this.targetCreativeId = null;
        } else {
            this.targetCreativeId = creative.getObjectId();
        }

        this.targetCreative = creative;
    }

    public void setTargetCreativeId(String targetCreativeId) {
        this.targetCreativeId = targetCreativeId;
    }

    public Creative getTargetCreative() {
        return this.targetCreative;
    }

    public long getId() {
        return localId;
    }

    public void setId(long localId) {
        this.localId = localId;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return this.end;
    }

    /**
     * && binds tighter than ||, so three cases pass. Start and end both 0 means always active, end
     * -1 means open-ended from start, and anything else is the inclusive range. With start 100 and
     * end 200, time 200 passes and time 201 fails.
     */
    public boolean isDuringStartAndEnd(long time) {
        return start == 0 && end == 0 || end == -1 && time >= start
                || end != -1 && time >= start && time <= end;
    }

    public String getType() {
        return type;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public static Campaign fromJSON(JSONObject json) {
        Campaign campaign = new Campaign();
        // optLong gives 0 for a missing key, so a campaign without start and end gets 0 and 0,
        // which isDuringStartAndEnd treats as always active.
        campaign.start = json.optLong("start");
        campaign.end = json.optLong("end");
        campaign.scheduling = json.optString("scheduling");
        campaign.targetPer = json.optInt("targetPer");
        campaign.title = json.optString("title");
        campaign.type = json.optString("type");
        campaign.objectId = json.optString("objectId");
        // The whole source object is kept, so getMetaDataString serializes everything, including
        // creativeList.
        campaign.metaData = json;
        campaign.targetEvent = json.optJSONArray("targetEvent");

        // updatedAt is read when present. When it is absent, updatedAt is copied from createdAt
        // below.
        if (json.has("createdAt")) {
            String createdAtStr = json.optString("createdAt");
            if (createdAtStr != null) {
                campaign.createdAt = LASUtils.stringToDate(createdAtStr);
            }
        }
        if (json.has("updatedAt")) {
            String updatedAtStr = json.optString("updatedAt");
            if (updatedAtStr != null) {
                campaign.updatedAt = LASUtils.stringToDate(updatedAtStr);
            }
        }

        if (campaign.createdAt != null && campaign.updatedAt == null) {
            campaign.updatedAt = campaign.createdAt;
        }

        // Each key is a creative's objectId and its value is that creative's body. An entry whose
        // value is not an object gets null from Creative.fromJSON and is dropped. A malformed
        // content or size block makes Creative.fromJSON throw, and that exception escapes this
        // method. An absent or empty creativeList leaves the list null.
        if (json.has("creativeList")) {
            JSONObject creativeListJson = json.optJSONObject("creativeList");
            if (creativeListJson != null && creativeListJson.length() > 0) {
                List<Creative> creativeList = new ArrayList<Creative>();

                @SuppressWarnings("unchecked")
                Iterator<String> iterator = creativeListJson.keys();

                while (iterator.hasNext()) {
                    String objectId = iterator.next();
                    Creative creative = Creative.fromJSON(objectId, creativeListJson.optJSONObject(objectId));
                    if (creative != null) {
                        creativeList.add(creative);
                    }
                }

                campaign.creativeList = creativeList;
            }
        }

        return campaign;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return this.percent;
    }

    public void setType(String type) {
        this.type = type;
    }
}
