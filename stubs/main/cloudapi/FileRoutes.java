/*
 * Stand-in: the file calls of the replacement cloud API. Public files (PUT of the bytes, GET of the URL it
 * hands back) and private files of the signed-in user (the encrypted bytes kept exactly as sent, folders,
 * metadata and listing, move, copy, batch operations, delete and usage), all kept in memory.
 */
package cloudapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Pattern;

public final class FileRoutes {

    private static final String BASE = Pattern.quote(CloudServer.API_PATH);
    private static final int BATCH_LIMIT = 50;

    /** One stored public file. */
    private static class PublicFile {
        String contentType;
        byte[] data;
    }

    /** One private file or folder. */
    private static class Node {
        boolean dir;
        byte[] data = new byte[0];
        String contentType;
        String hash;
        Date createdAt = new Date();
        Date updatedAt = createdAt;

        Node copy() {
            Node n = new Node();
            n.dir = dir;
            n.data = data;
            n.contentType = contentType;
            n.hash = hash;
            return n;
        }
    }

    private final CloudServer server;
    private final Map<String, PublicFile> publicFiles = new HashMap<>();
    private int publicCount;
    /** Owner (user objectId, or "" without a session) -> path ("/a/b") -> node. */
    private final Map<String, TreeMap<String, Node>> spaces = new HashMap<>();

    private FileRoutes(CloudServer server) {
        this.server = server;
    }

    public static void register(CloudServer s) {
        final FileRoutes f = new FileRoutes(s);
        s.route("PUT", BASE + "/files/([^/]+)", f::putPublic);
        s.openRoute("GET", BASE + "/files/(\\d+)/([^/]+)", f::getPublic);
        s.route("PUT", BASE + "/privateFiles/fileop/(.+)", f::upload);
        s.route("GET", BASE + "/privateFiles/fileop/(.+)", f::download);
        s.route("DELETE", BASE + "/privateFiles/fileop/(.+)", f::delete);
        s.route("POST", BASE + "/privateFiles/createFolder/(.+)", f::createFolder);
        s.route("GET", BASE + "/privateFiles/metaData(/.*)?", f::metaData);
        s.route("POST", BASE + "/privateFiles/(move|copy)", f::transfer);
        s.route("POST", BASE + "/privateFiles/batchdel", f::batchDelete);
        s.route("POST", BASE + "/privateFiles/(batchCopy|batchMove)", f::batchTransfer);
        s.route("POST", BASE + "/privateFiles/statistics", f::statistics);
    }

    // ---- public files

    private synchronized CloudServer.Reply putPublic(CloudServer.Call call) throws Exception {
        String name = call.match.group(1);
        PublicFile file = new PublicFile();
        file.contentType = call.header("Content-Type");
        file.data = call.body;
        String key = ++publicCount + "/" + name;
        publicFiles.put(key, file);
        String url = server.api() + "/files/" + publicCount + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        return CloudServer.Reply.json(201, new JSONObject().put("name", name).put("url", url));
    }

    private synchronized CloudServer.Reply getPublic(CloudServer.Call call) {
        PublicFile file = publicFiles.get(call.match.group(1) + "/" + call.match.group(2));
        if (file == null) {
            return CloudServer.Reply.error(404, 404, "file not found");
        }
        return new CloudServer.Reply(200, file.contentType == null ? "application/octet-stream" : file.contentType, file.data);
    }

    // ---- private files

    private synchronized CloudServer.Reply upload(CloudServer.Call call) throws Exception {
        TreeMap<String, Node> space = space(call);
        String path = normalize(call.match.group(1));
        Node old = space.get(path);
        if (old != null && (old.dir || !"true".equals(call.query.get("overwrite")))) {
            return CloudServer.Reply.error(409, 409, "path already exists: " + path);
        }
        makeParents(space, path);
        Node node = new Node();
        node.data = call.body;
        node.contentType = call.header("Content-Type");
        node.hash = call.query.get("hash");
        if (old != null) {
            node.createdAt = old.createdAt;
        }
        space.put(path, node);
        return CloudServer.Reply.ok(meta(path, node));
    }

    private synchronized CloudServer.Reply download(CloudServer.Call call) throws Exception {
        String path = normalize(call.match.group(1));
        Node node = space(call).get(path);
        if (node == null || node.dir) {
            return CloudServer.Reply.error(404, 404, "file not found: " + path);
        }
        return new CloudServer.Reply(200, node.contentType == null ? "application/octet-stream" : node.contentType, node.data);
    }

    private synchronized CloudServer.Reply delete(CloudServer.Call call) throws Exception {
        TreeMap<String, Node> space = space(call);
        String path = normalize(call.match.group(1));
        Node node = space.get(path);
        if (node == null) {
            return CloudServer.Reply.error(404, 404, "file not found: " + path);
        }
        JSONObject meta = meta(path, node);
        remove(space, path);
        return CloudServer.Reply.ok(meta);
    }

    private synchronized CloudServer.Reply createFolder(CloudServer.Call call) throws Exception {
        TreeMap<String, Node> space = space(call);
        String path = normalize(call.match.group(1));
        if (space.containsKey(path) || path.equals("/")) {
            return CloudServer.Reply.error(409, 409, "path already exists: " + path);
        }
        makeParents(space, path);
        Node node = new Node();
        node.dir = true;
        space.put(path, node);
        return CloudServer.Reply.ok(meta(path, node));
    }

    private synchronized CloudServer.Reply metaData(CloudServer.Call call) throws Exception {
        TreeMap<String, Node> space = space(call);
        String path = normalize(call.match.group(1) == null ? "/" : call.match.group(1));
        Node node;
        if (path.equals("/")) {
            node = new Node();
            node.dir = true;
        } else {
            node = space.get(path);
        }
        if (node == null) {
            return CloudServer.Reply.error(404, 404, "file not found: " + path);
        }
        JSONObject json = meta(path, node).put("isShared", false);
        if (node.dir && "true".equals(call.query.get("list"))) {
            int limit = call.query.containsKey("limit") ? Integer.parseInt(call.query.get("limit")) : 200;
            int skip = call.query.containsKey("skip") ? Integer.parseInt(call.query.get("skip")) : 0;
            JSONArray contents = new JSONArray();
            int index = 0;
            for (String child : children(space, path)) {
                if (index++ < skip) {
                    continue;
                }
                if (contents.length() >= limit) {
                    break;
                }
                JSONObject meta = meta(child, space.get(child));
                contents.put(meta.put("path", URLEncoder.encode(child, "UTF-8").replace("+", "%20")));
            }
            json.put("contents", contents);
        }
        return CloudServer.Reply.ok(json);
    }

    private synchronized CloudServer.Reply transfer(CloudServer.Call call) throws Exception {
        TreeMap<String, Node> space = space(call);
        String from = normalize(call.query.get("from_path"));
        String to = normalize(call.query.get("to_path"));
        boolean move = call.match.group(1).equals("move");
        if (!space.containsKey(from)) {
            return CloudServer.Reply.error(404, 404, "file not found: " + from);
        }
        if (space.containsKey(to) && !"true".equals(call.query.get("overwrite"))) {
            return CloudServer.Reply.error(409, 409, "path already exists: " + to);
        }
        if (nested(from, to)) {
            return CloudServer.Reply.error(400, 400, "can not move or copy " + from + " to " + to);
        }
        transfer(space, from, to, move);
        return CloudServer.Reply.ok(meta(to, space.get(to)));
    }

    private synchronized CloudServer.Reply batchDelete(CloudServer.Call call) throws Exception {
        TreeMap<String, Node> space = space(call);
        JSONArray paths = call.json().getJSONArray("paths");
        if (paths.length() > BATCH_LIMIT) {
            return CloudServer.Reply.error(400, 400, "at most " + BATCH_LIMIT + " paths at once");
        }
        JSONArray deleted = new JSONArray();
        for (int i = 0; i < paths.length(); i++) {
            String path = normalize(paths.getString(i));
            if (space.containsKey(path)) {
                remove(space, path);
                deleted.put(paths.getString(i));
            }
        }
        return CloudServer.Reply.ok(new JSONObject().put("is_all_deleted", deleted.length() == paths.length())
            .put("deleted_paths", deleted));
    }

    private synchronized CloudServer.Reply batchTransfer(CloudServer.Call call) throws Exception {
        TreeMap<String, Node> space = space(call);
        JSONArray paths = call.json().getJSONArray("paths");
        if (paths.length() > BATCH_LIMIT) {
            return CloudServer.Reply.error(400, 400, "at most " + BATCH_LIMIT + " paths at once");
        }
        boolean move = call.match.group(1).equals("batchMove");
        JSONArray completed = new JSONArray();
        for (int i = 0; i < paths.length(); i++) {
            JSONObject item = paths.getJSONObject(i);
            String from = normalize(item.getString("from"));
            String to = normalize(item.getString("to"));
            if (space.containsKey(from) && !space.containsKey(to) && !nested(from, to)) {
                transfer(space, from, to, move);
                completed.put(item.getString("from"));
            }
        }
        return CloudServer.Reply.ok(new JSONObject().put("is_all_completed", completed.length() == paths.length())
            .put("completed_paths", completed));
    }

    private synchronized CloudServer.Reply statistics(CloudServer.Call call) throws Exception {
        int count = 0;
        long bytes = 0;
        for (Node node : space(call).values()) {
            if (!node.dir) {
                count++;
                bytes += node.data.length;
            }
        }
        return CloudServer.Reply.ok(new JSONObject().put("fileNum", count).put("fileCap", bytes));
    }

    // ---- helpers

    /** The private files of the user whose session the call carries (asked of the server's users/me). */
    private TreeMap<String, Node> space(CloudServer.Call call) throws Exception {
        String owner = "";
        if (call.header("X-LAS-Session-Token") != null) {
            CloudServer.Call me = new CloudServer.Call();
            me.method = "GET";
            me.path = CloudServer.API_PATH + "/users/me";
            me.headers.putAll(call.headers);
            CloudServer.Reply reply = server.dispatch(me);
            if (reply.status == 200) {
                owner = new JSONObject(new String(reply.body, StandardCharsets.UTF_8)).optString("objectId");
            }
        }
        TreeMap<String, Node> space = spaces.get(owner);
        if (space == null) {
            space = new TreeMap<>();
            spaces.put(owner, space);
        }
        return space;
    }

    /** "a//b/" -> "/a/b"; the root is "/". */
    private static String normalize(String path) {
        StringBuilder b = new StringBuilder();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                b.append('/').append(part);
            }
        }
        return b.length() == 0 ? "/" : b.toString();
    }

    private static String parent(String path) {
        int i = path.lastIndexOf('/');
        return i <= 0 ? "/" : path.substring(0, i);
    }

    private static void makeParents(TreeMap<String, Node> space, String path) {
        for (String p = parent(path); !p.equals("/") && !space.containsKey(p); p = parent(p)) {
            Node dir = new Node();
            dir.dir = true;
            space.put(p, dir);
        }
    }

    /** True when one path is the other or lies inside it, or the target is the root. */
    private static boolean nested(String from, String to) {
        return from.equals(to) || to.startsWith(from + "/") || from.startsWith(to + "/") || to.equals("/");
    }

    /** Direct children of a folder, in path order. */
    private static List<String> children(TreeMap<String, Node> space, String dir) {
        List<String> list = new ArrayList<>();
        for (String p : space.keySet()) {
            if (!p.equals(dir) && parent(p).equals(dir)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The path and, for a folder, everything under it. */
    private static List<String> subtree(TreeMap<String, Node> space, String path) {
        List<String> list = new ArrayList<>();
        for (String p : space.keySet()) {
            if (p.equals(path) || p.startsWith(path + "/")) {
                list.add(p);
            }
        }
        return list;
    }

    private static void remove(TreeMap<String, Node> space, String path) {
        for (String p : subtree(space, path)) {
            space.remove(p);
        }
    }

    private static void transfer(TreeMap<String, Node> space, String from, String to, boolean move) {
        remove(space, to);
        makeParents(space, to);
        for (String p : subtree(space, from)) {
            Node node = space.get(p);
            space.put(to + p.substring(from.length()), move ? node : node.copy());
            if (move) {
                space.remove(p);
            }
        }
    }

    private static JSONObject meta(String path, Node node) throws Exception {
        JSONObject json = new JSONObject()
            .put("path", path)
            .put("is_dir", node.dir)
            .put("bytes", node.data.length)
            .put("size", node.data.length + " bytes")
            .put("createdAt", date(node.createdAt))
            .put("updatedAt", date(node.updatedAt));
        if (!node.dir) {
            json.putOpt("hash", node.hash)
                .put("Content-Type", node.contentType == null ? "application/octet-stream" : node.contentType);
        }
        return json;
    }

    private static String date(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
