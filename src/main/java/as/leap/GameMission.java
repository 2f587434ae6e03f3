/*
 * Builds the JSON bodies of game mission analytics records. createBegin marks its mission as the
 * current mission source and stamps the begin time in static fields shared by every record.
 * createComplete and createFailed go through createEnd, which measures a duration only when the
 * ending mission equals that source, and then clears it. Only one mission is timed at a time.
 * toJson adds app, install and user identity to the record's own fields.
 */
package as.leap;

import android.content.Context;

import as.leap.utils.JSONDelegate;
import as.leap.utils.LASUtils;
import as.leap.utils.ManifestInfo;

import org.json.JSONObject;

/**
 * A mission record of game analytics: begin (status "0"), complete ("1") or failed ("2"). The
 * mission begun last is the current mission source of item and payment records until it ends.
 */
public class GameMission extends EventuallyDTO {

    /**
     * Null while no mission is open. It is set by createBegin and cleared by a matching createEnd.
     */
    private static String missionSource;

    /**
     * Wall-clock millis of the last begin; it is only read while missionSource still names that
     * mission.
     */
    private static long beginTime;

    private String sessionId;

    private String mission;

    private String type;

    private String status;

    private String reason;

    /**
     * Milliseconds; it stays 0 for begin records and for the end of a mission that is not the
     * current source.
     */
    private long duration;

    public GameMission() {
    }

    static String getMissionSource() {
        return missionSource;
    }

    static JSONObject createBegin(String mission, String type, String sessionId) {
        GameMission gm = new GameMission();
        gm.sessionId = sessionId;
        gm.mission = mission;
        gm.type = type;
        gm.status = "0";
        // A second begin before the first mission ends overwrites the source and begin time, so
        // the first mission's later end gets no duration.
        missionSource = mission;
        beginTime = System.currentTimeMillis();

        return gm.toJson();
    }

    static JSONObject createComplete(String mission) {
        return createEnd(mission, "1", null);
    }

    static JSONObject createFailed(String mission, String reason) {
        return createEnd(mission, "2", reason);
    }

    /**
     * Ends the current mission; the duration counts from its begin when it is the same mission.
     */
    private static JSONObject createEnd(String mission, String status, String reason) {
        // End records set no sessionId or type, so those fields stay null in their JSON.
        GameMission gm = new GameMission();
        gm.mission = mission;
        gm.status = status;
        gm.reason = reason;
        // Example: begin "m1" at 1000 ms and complete "m1" at 4500 ms gives a duration of 3500 and
        // clears the source. Completing "m2" instead leaves the duration at 0 and keeps "m1"
        // current. A null mission never matches.
        if (mission != null && mission.equals(missionSource)) {
            gm.duration = System.currentTimeMillis() - beginTime;
            missionSource = null;
        }

        return gm.toJson();
    }

    @Override
    JSONObject toJson() {
        // Throws before any field is written, so no record is built without a channel.
        final String channelId = LASInstallation.getCurrentDownloadChannel();
        if (channelId == null) {
            throw new RuntimeException("Please set las_channel in AndroidManifest.xml before using analytics.");
        }

        final Context appContext = LASConfig.getApplicationContext();
        return new JSONDelegate().putAlways("uuid", LASUtils.getUUID())
                .putAlways("sessionId", sessionId)
                .putAlways("appId", LASConfig.getApplicationId())
                .putAlways("channel", channelId)
                .putAlways("appVersion", ManifestInfo.getAppVersion(appContext))
                .putAlways("installationId", LASInstallation.refreshContainers())
                .putAlways("userId", LASUser.currentUserObjectId())
                .putAlways("mission", mission)
                .putAlways("type", type)
                .putAlways("status", status)
                .putAlways("reason", reason)
                .putAlways("duration", toSeconds(duration))
                .build();
    }
}
