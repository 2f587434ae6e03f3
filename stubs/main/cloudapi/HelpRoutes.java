/*
 * Stand-in: the help center's calls of the replacement cloud API. FAQ sections and items (listed, looked up by
 * field, searched by words), and support issues with their messages (created, found with the messages newer than
 * a time, status changed, messages added). The support agents' side (answers, status changes) is reached through
 * agentReply and agentStatus. Everything is kept in memory, in the server's tables _FaqSection, _FaqItem, _Issue.
 */
package cloudapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.WeakHashMap;

public final class HelpRoutes {

    private static final String P = java.util.regex.Pattern.quote(CloudServer.API_PATH) + "/help";
    private static final Map<CloudServer, HelpRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<CloudServer, HelpRoutes>());
    /** authorInfo.userType of the app's user; agents have any other value. */
    private static final int APP_USER = 0;
    private static final int AGENT = 1;

    private final CloudServer server;
    private long lastTime;

    private HelpRoutes(CloudServer server) {
        this.server = server;
    }

    public static void register(CloudServer s) {
        final HelpRoutes h = new HelpRoutes(s);
        BY_SERVER.put(s, h);
        s.route("POST", P + "/faq/section/app", h::sections);
        s.route("POST", P + "/faq/search", h::search);
        s.route("POST", P + "/faq", h::items);
        s.route("POST", P + "/issue/query", h::findIssue);
        s.route("POST", P + "/issue", h::createIssue);
        s.route("POST", P + "/issue/([^/]+)/messages", h::addMessage);
        s.route("PUT", P + "/issue/([^/]+)", h::changeStatus);
    }

    /** The help routes of a server started by CloudApi. */
    public static HelpRoutes of(CloudServer s) {
        return BY_SERVER.get(s);
    }

    // ---------------------------------------------------------------- data the help center shows

    /** Adds an FAQ section; returns its objectId. Sections are listed by sortIndex. */
    public synchronized String addSection(String title, int sortIndex) throws Exception {
        return put("_FaqSection", new JSONObject().put("title", title).put("sortIndex", sortIndex));
    }

    /** Adds an FAQ item (content is HTML) to a section; returns its objectId. */
    public synchronized String addItem(String sectionId, String title, String content, int sortIndex) throws Exception {
        return put("_FaqItem", new JSONObject().put("sectionId", sectionId).put("title", title)
                .put("content", content).put("sortIndex", sortIndex));
    }

    /** A support agent answers the issue (text or, with attach, a picture URL). */
    public synchronized void agentReply(String issueId, String content, String attach) throws Exception {
        JSONObject issue = server.table("_Issue").get(issueId);
        issue.getJSONArray("messages").put(message(content, attach == null ? null : new JSONArray().put(attach), AGENT));
        issue.put("updatedAt", issue.getJSONArray("messages").getJSONObject(issue.getJSONArray("messages").length() - 1)
                .getString("createdAt"));
    }

    /** A support agent sets the issue's status (RESOLVED, REJECTED, CLOSE_BY_SYSTEM, IN_PROGRESS...). */
    public synchronized void agentStatus(String issueId, String status) throws Exception {
        server.table("_Issue").get(issueId).put("status", status).put("updatedAt", now());
    }

    /** The stored issue (with all its messages), or null. */
    public synchronized JSONObject issue(String issueId) {
        return server.table("_Issue").get(issueId);
    }

    // ---------------------------------------------------------------- FAQ

    private synchronized CloudServer.Reply sections(CloudServer.Call call) throws Exception {
        return CloudServer.Reply.ok(CloudServer.list(server.table("_FaqSection").values()));
    }

    /** Items whose fields equal every field of "where" (sectionId or objectId). */
    private synchronized CloudServer.Reply items(CloudServer.Call call) throws Exception {
        JSONObject where = call.json().optJSONObject("where");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : server.table("_FaqItem").values()) {
            boolean match = true;
            if (where != null) {
                for (Iterator<String> keys = where.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    match &= String.valueOf(where.get(key)).equals(item.optString(key, null));
                }
            }
            if (match) {
                found.add(item);
            }
        }
        return CloudServer.Reply.ok(CloudServer.list(found));
    }

    /** Items holding every word of q in the title or content; title matches first. */
    private synchronized CloudServer.Reply search(CloudServer.Call call) throws Exception {
        String q = call.query.get("q");
        String[] words = q == null ? new String[0] : q.toLowerCase(Locale.US).trim().split("\\s+");
        List<JSONObject> inTitle = new ArrayList<>();
        List<JSONObject> inContent = new ArrayList<>();
        for (JSONObject item : server.table("_FaqItem").values()) {
            String title = item.optString("title").toLowerCase(Locale.US);
            String text = title + " " + item.optString("content").toLowerCase(Locale.US);
            boolean all = words.length > 0 && !words[0].isEmpty();
            boolean titleAll = all;
            for (String w : words) {
                all &= text.contains(w);
                titleAll &= title.contains(w);
            }
            if (titleAll) {
                inTitle.add(item);
            } else if (all) {
                inContent.add(item);
            }
        }
        JSONArray hits = new JSONArray();
        inTitle.addAll(inContent);
        for (JSONObject item : inTitle) {
            hits.put(new JSONObject().put("doc", item));
        }
        return CloudServer.Reply.ok(new JSONObject().put("hits", hits));
    }

    // ---------------------------------------------------------------- issues

    /** [issue] with only the messages created after "since" (all without it), or [] when there is no such issue. */
    private synchronized CloudServer.Reply findIssue(CloudServer.Call call) throws Exception {
        JSONObject body = call.json();
        String id = body.getJSONObject("where").optString("objectId");
        JSONObject issue = server.table("_Issue").get(id);
        JSONArray result = new JSONArray();
        if (issue != null) {
            JSONObject copy = new JSONObject(issue.toString());
            if (body.has("since")) {
                String since = body.getString("since");
                JSONArray newer = new JSONArray();
                JSONArray all = issue.getJSONArray("messages");
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("createdAt").compareTo(since) > 0) {
                        newer.put(all.getJSONObject(i));
                    }
                }
                copy.put("messages", newer);
            }
            result.put(copy);
        }
        return CloudServer.Reply.ok(result);
    }

    /** A new issue; its title (and picture) is its first message. */
    private synchronized CloudServer.Reply createIssue(CloudServer.Call call) throws Exception {
        JSONObject issue = call.json();
        if (issue.optString("title").isEmpty() || issue.optString("name").isEmpty()) {
            return CloudServer.Reply.error(400, 400, "title and name are required");
        }
        JSONObject first = message(issue.getString("title"), issue.optJSONArray("attach"), APP_USER);
        issue.put("status", issue.optString("status", "CREATED"));
        issue.put("messages", new JSONArray().put(first));
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        issue.put("objectId", id).put("createdAt", first.getString("createdAt")).put("updatedAt", first.getString("createdAt"));
        server.table("_Issue").put(id, issue);
        return CloudServer.Reply.json(201, new JSONObject().put("objectId", id).put("createdAt", issue.getString("createdAt"))
                .put("success", true));
    }

    private synchronized CloudServer.Reply addMessage(CloudServer.Call call) throws Exception {
        JSONObject issue = server.table("_Issue").get(call.match.group(1));
        if (issue == null) {
            return CloudServer.Reply.error(404, 101, "issue not found");
        }
        JSONObject body = call.json();
        if (body.optString("content").isEmpty() && body.optJSONArray("attach") == null) {
            return CloudServer.Reply.error(400, 400, "content or attach is required");
        }
        JSONObject m = message(body.optString("content", null), body.optJSONArray("attach"), APP_USER);
        issue.getJSONArray("messages").put(m);
        issue.put("updatedAt", m.getString("createdAt"));
        return CloudServer.Reply.json(201, new JSONObject().put("createdAt", m.getString("createdAt")).put("success", true));
    }

    private synchronized CloudServer.Reply changeStatus(CloudServer.Call call) throws Exception {
        JSONObject issue = server.table("_Issue").get(call.match.group(1));
        if (issue == null) {
            return CloudServer.Reply.error(404, 101, "issue not found");
        }
        issue.put("status", call.json().getString("status")).put("updatedAt", now());
        return CloudServer.Reply.ok(new JSONObject().put("updatedAt", issue.getString("updatedAt")).put("success", true));
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject message(String content, JSONArray attach, int userType) throws Exception {
        JSONObject m = new JSONObject().put("createdAt", now())
                .put("authorInfo", new JSONObject().put("userType", userType));
        m.putOpt("content", content);
        m.putOpt("attach", attach);
        return m;
    }

    private String put(String table, JSONObject o) throws Exception {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        String now = now();
        o.put("objectId", id).put("createdAt", now).put("updatedAt", now);
        server.table(table).put(id, o);
        return id;
    }

    /** The time in the API's format; each call is at least 1 ms after the one before, so "since" splits them. */
    private String now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(lastTime));
    }
}
