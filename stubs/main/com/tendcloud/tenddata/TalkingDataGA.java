// Stand-in: the TalkingData game analytics service (com.tendcloud.tenddata is not served); it records what it is given.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class TalkingDataGA {

    public static int sPlatformType = 0;

    private static final List<String> sRecords = new ArrayList<String>();
    private static String sAppId;

    private TalkingDataGA() {
    }

    static synchronized void record(String call) {
        sRecords.add(call);
    }

    /** Everything the service was given, in order. */
    public static synchronized List<String> records() {
        return new ArrayList<String>(sRecords);
    }

    public static synchronized void clear() {
        sRecords.clear();
    }

    /**
     * Here init only keeps the app id and records the call, while TalkingData's SDK also starts a
     * session and sends data to the service.
     */
    public static void init(Context context, String appId, String channelId) {
        sAppId = appId;
        record("init " + appId + " " + channelId + " platform " + sPlatformType);
    }

    /** The service's own id for this device, made once and kept in the app's preferences. */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("TalkingDataGA", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public static void onResume(Activity activity) {
        if (sAppId != null) {
            record("onResume " + activity.getClass().getSimpleName());
        }
    }

    public static void onPause(Activity activity) {
        if (sAppId != null) {
            record("onPause " + activity.getClass().getSimpleName());
        }
    }

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        if (sAppId != null) {
            record("onEvent " + eventId + (eventData == null ? "" : " " + new TreeMap<String, Object>(eventData)));
        }
    }
}
