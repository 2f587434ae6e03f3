/*
 * Stand-in: the analytics, payments, ads and in-app marketing calls of the cloud API replacement. Analytics batches,
 * payments and tracking records are kept per record type in CloudServer.classes; ads, campaigns and creative files
 * are served from what was put here (putAd, putCampaign, putFile) by a test or the start.
 */
package cloudapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdRoutes {

    private static final String P = CloudServer.API_PATH;
    /** Record types an analytics batch may carry (the batch's keys). */
    private static final String[] ANALYTICS_TYPES = {"NewUser", "Session", "PageView", "customEvent",
            "GameMission", "GameItem", "GameVirtualCurrency"};
    /** Table names: ads put, campaigns put, tracking records received. */
    public static final String ADS = "_Ad";
    public static final String CAMPAIGNS = "_Campaign";
    public static final String PAYMENTS = "Payment";
    public static final String AD_TRACKINGS = "TrackAd";
    public static final String CAMPAIGN_TRACKINGS = "CampaignTrack";

    private static final Map<CloudServer, AdRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<CloudServer, AdRoutes>());

    final CloudServer server;
    private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private int served;

    AdRoutes(CloudServer server) {
        this.server = server;
    }

    public static void register(CloudServer s) {
        final AdRoutes r = new AdRoutes(s);
        BY_SERVER.put(s, r);
        s.route("POST", P + "/(ana|analytics)/at", c -> r.analytics(c));
        s.route("POST", P + "/payments", c -> r.payments(c));
        s.route("POST", P + "/advs", c -> r.advs(c));
        s.route("POST", P + "/trackings", c -> r.track(c, AD_TRACKINGS, "scheduleId", "step"));
        s.route("GET", P + "/campaigns", c -> CloudServer.Reply.ok(CloudServer.list(r.copy(CAMPAIGNS))));
        s.route("POST", P + "/campaigns/trackings", c -> r.track(c, CAMPAIGN_TRACKINGS, "campaignId", "eventType"));
        s.openRoute("GET", "/creatives/(.+)", c -> r.file(c.match.group(1)));
    }

    public static AdRoutes of(CloudServer s) {
        return BY_SERVER.get(s);
    }

    /** Puts an ad to serve: {trackingKey, coins, promote:{appStoreId, urlSchema}, portraitUrl, landscapeUrl}. */
    public static JSONObject putAd(CloudServer s, JSONObject adv) throws Exception {
        if (!adv.has("objectId")) {
            adv.put("objectId", CoreRoutes.newId());
        }
        s.table(ADS).put(adv.getString("objectId"), adv);
        return adv;
    }

    /**
     * Puts an interstitial ad promoting the package, with the image put as its portrait and landscape files. With a
     * locale (may be null) it is served only to ad requests of that locale.
     */
    public static JSONObject putInterstitial(CloudServer s, String locale, String appStoreId, int coins, byte[] image) throws Exception {
        String name = (locale == null ? "" : locale + "-") + appStoreId;
        JSONObject adv = new JSONObject()
                .put("trackingKey", "track-" + name)
                .put("coins", coins)
                .put("promote", new JSONObject().put("appStoreId", appStoreId).put("urlSchema", appStoreId + "://"))
                .put("portraitUrl", putFile(s, name + "-port.png", image))
                .put("landscapeUrl", putFile(s, name + "-land.png", image));
        if (locale != null) {
            adv.put("locale", locale);
        }
        return putAd(s, adv);
    }

    /** Puts a campaign to serve: {objectId, title, type, start, end, targetPer, targetEvent:[...], creativeList:{...}}. */
    public static JSONObject putCampaign(CloudServer s, JSONObject campaign) throws Exception {
        if (!campaign.has("objectId")) {
            campaign.put("objectId", CoreRoutes.newId());
        }
        s.table(CAMPAIGNS).put(campaign.getString("objectId"), campaign);
        return campaign;
    }

    /** Puts a creative file (an ad image or a campaign's zip) and returns its URL on this server. */
    public static String putFile(CloudServer s, String name, byte[] data) {
        of(s).files.put(name, data);
        return s.url() + "/creatives/" + name;
    }

    /** The records of one type the server has received, oldest first. */
    public static List<JSONObject> received(CloudServer s, String type) {
        return of(s).copy(type);
    }

    List<JSONObject> copy(String table) {
        synchronized (server) {
            return new ArrayList<JSONObject>(server.table(table).values());
        }
    }

    private void keep(String table, JSONObject record) {
        synchronized (server) {
            String id = record.optString("uuid", null);
            server.table(table).put(id != null ? id : CoreRoutes.newId(), record);
        }
    }

    /** An analytics batch: {type: [record, ...], ...}; every record must be of this app. */
    CloudServer.Reply analytics(CloudServer.Call c) throws Exception {
        JSONObject batch = c.json();
        List<String> known = java.util.Arrays.asList(ANALYTICS_TYPES);
        int count = 0;
        for (Iterator<String> it = batch.keys(); it.hasNext(); ) {
            String type = it.next();
            JSONArray records = batch.optJSONArray(type);
            if (!known.contains(type) || records == null) {
                return CloudServer.Reply.error(400, 400, "unknown record type " + type);
            }
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.optJSONObject(i);
                if (record == null || !server.appId.equals(record.optString("appId"))) {
                    return CloudServer.Reply.error(400, 400, "bad " + type + " record");
                }
            }
        }
        for (String type : ANALYTICS_TYPES) {
            JSONArray records = batch.optJSONArray(type);
            for (int i = 0; records != null && i < records.length(); i++) {
                keep(type, records.getJSONObject(i));
                count++;
            }
        }
        return CloudServer.Reply.ok(new JSONObject().put("count", count));
    }

    /** Payments: a bare array of payment records. */
    CloudServer.Reply payments(CloudServer.Call c) throws Exception {
        JSONArray records = new JSONArray(c.text());
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record == null || !record.has("productId") || !record.has("status")) {
                return CloudServer.Reply.error(400, 400, "bad payment record");
            }
        }
        for (int i = 0; i < records.length(); i++) {
            keep(PAYMENTS, records.getJSONObject(i));
        }
        return CloudServer.Reply.ok(new JSONObject().put("count", records.length()));
    }

    /** An ad of the asked type (and locale, when the ad names one); the ads that fit take turns. */
    CloudServer.Reply advs(CloudServer.Call c) throws Exception {
        JSONObject req = c.json();
        if (!server.appId.equals(req.optString("appId")) || !req.has("type")) {
            return CloudServer.Reply.error(400, 400, "appId and type are required");
        }
        List<JSONObject> fit = new ArrayList<JSONObject>();
        for (JSONObject ad : copy(ADS)) {
            if (ad.optString("type", "interstitial").equals(req.getString("type"))
                    && (!ad.has("locale") || ad.getString("locale").equals(req.optString("locale")))) {
                fit.add(ad);
            }
        }
        JSONObject adv = new JSONObject();
        if (!fit.isEmpty()) {
            synchronized (this) {
                adv = fit.get(served++ % fit.size());
            }
        }
        return CloudServer.Reply.ok(new JSONObject().put("adv", adv));
    }

    /** A tracking record (ad or campaign), kept when it names its subject and step. */
    CloudServer.Reply track(CloudServer.Call c, String table, String subject, String step) throws Exception {
        JSONObject record = c.json();
        if (record.optString(subject).isEmpty() || !record.has(step)) {
            return CloudServer.Reply.error(400, 400, subject + " and " + step + " are required");
        }
        keep(table, record);
        return CloudServer.Reply.ok(new JSONObject());
    }

    CloudServer.Reply file(String name) {
        byte[] data = files.get(name);
        if (data == null) {
            return CloudServer.Reply.error(404, 404, "no creative " + name);
        }
        String type = name.endsWith(".zip") ? "application/zip" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        return new CloudServer.Reply(200, type, data);
    }
}
