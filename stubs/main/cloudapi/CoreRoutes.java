/*
 * Stand-in: the SDK core's REST calls of the cloud API replacement (objects, batch, queries, full-text search,
 * installations, cloud config, params, cloud functions, email). Objects are kept per class in CloudServer.classes in
 * their wire form; every answer is computed from what the call sent.
 */
package cloudapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the SDK's core REST calls from in-memory tables held by the server, answering each one
 * from what the request sent. ACL fields are stored but never checked. Queries, operations and
 * search are evaluated by simple local matching. A hosted backend's access control, mail delivery
 * and relevance ranking are not reproduced.
 */
public class CoreRoutes {

    /** A cloud function: gets the call's parameters, returns a JSONObject (the reply) or any value (sent as "result"). */
    public interface Function {
        Object call(JSONObject params) throws Exception;
    }

    /** An error a handler throws to answer with the API's error body. */
    static class ApiError extends Exception {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static final Map<CloudServer, CoreRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<CloudServer, CoreRoutes>());
    private static final String P = CloudServer.API_PATH;

    final CloudServer server;
    private final Map<String, Function> functions = Collections.synchronizedMap(new HashMap<String, Function>());
    private final List<JSONObject> outbox = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final Map<String, Object> configs = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    /** Relation members: "Class/objectId/key" -> pointers. */
    private final Map<String, List<JSONObject>> relations = new HashMap<>();

    CoreRoutes(CloudServer server) {
        this.server = server;
    }

    public static void register(CloudServer s) {
        final CoreRoutes r = new CoreRoutes(s);
        BY_SERVER.put(s, r);
        s.route("POST", P + "/batch", r::batch);
        s.route("POST", P + "/classes/([^/]+)/query", r.guard(c -> r.query(c.match.group(1), c.json())));
        s.route("POST", P + "/classes/([^/]+)", r.guard(c -> CloudServer.Reply.json(201, r.create(c.match.group(1), c.json()))));
        s.route("*", P + "/classes/([^/]+)/([^/]+)", r.guard(r::object));
        s.route("POST", P + "/search/([^/]+)/(_search|_count)",
                r.guard(c -> r.search(c.match.group(1).split(","), "_count".equals(c.match.group(2)), c.json())));
        s.route("POST", P + "/cconfigs/keys", r.guard(c -> r.cloudConfig(c.json())));
        s.route("POST", P + "/functions/([^/]+)", r.guard(c -> r.callFunction(c.match.group(1), c.json())));
        s.route("POST", P + "/mails/sendByProvider", r.guard(c -> r.sendMail(c.json())));
    }

    /** The core routes of a server started by CloudApi. */
    public static CoreRoutes of(CloudServer s) {
        return BY_SERVER.get(s);
    }

    /** Registers a cloud function under a name. */
    public CoreRoutes function(String name, Function f) {
        functions.put(name, f);
        return this;
    }

    /** Sets a cloud config item (value in wire form: string, number, boolean, JSONArray/JSONObject, {"__type":...}). */
    public CoreRoutes config(String name, Object value) {
        configs.put(name, value);
        return this;
    }

    /** Adds a param (class _Parameter) for an app version and locale. */
    public CoreRoutes param(String key, String version, String locale, Object value) throws Exception {
        JSONObject o = new JSONObject().put("key", key).put("version", version).put("locale", locale).put("value", value);
        create("_Parameter", o);
        return this;
    }

    /** The emails sent so far, as their request bodies with "sentAt". */
    public List<JSONObject> outbox() {
        synchronized (outbox) {
            return new ArrayList<>(outbox);
        }
    }

    /** Runs a handler under the server's lock, answering the API's errors in their wire form. */
    private CloudServer.Handler guard(final CloudServer.Handler h) {
        return c -> {
            try {
                synchronized (server) {
                    return h.handle(c);
                }
            } catch (ApiError e) {
                return CloudServer.Reply.error(e.status, e.code, e.getMessage());
            }
        };
    }

    // ---------------------------------------------------------------- objects

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /**
     * Creates an object from a save body (wire values and operations) as a client's POST would; an installation with a
     * known installationId updates that one. Returns the reply ({objectId, createdAt, ...}).
     */
    public JSONObject create(String className, JSONObject body) throws Exception {
        Map<String, JSONObject> table = server.table(className);
        if ("_Installation".equals(className) && body.opt("installationId") instanceof String) {
            for (JSONObject o : table.values()) {
                if (body.getString("installationId").equals(o.optString("installationId"))) {
                    JSONObject reply = update(className, o, body);
                    return reply.put("objectId", o.getString("objectId")).put("createdAt", o.getString("createdAt"));
                }
            }
        }
        JSONObject o = new JSONObject();
        String id = newId();
        String at = now();
        o.put("objectId", id).put("createdAt", at).put("updatedAt", at);
        JSONObject reply = apply(className, o, body);
        table.put(id, o);
        return reply.put("objectId", id).put("createdAt", at);
    }

    JSONObject update(String className, JSONObject o, JSONObject body) throws Exception {
        String at = now();
        JSONObject reply = apply(className, o, body);
        o.put("updatedAt", at);
        return reply.put("updatedAt", at).put("number", 1);
    }

    private CloudServer.Reply object(CloudServer.Call c) throws Exception {
        String className = c.match.group(1);
        String id = c.match.group(2);
        Map<String, JSONObject> table = server.table(className);
        JSONObject o = table.get(id);
        if ("GET".equals(c.method)) {
            if (o == null) {
                throw new ApiError(404, 101, "Object not found.");
            }
            JSONObject out = copy(o);
            include(out, c.query.get("include"));
            return CloudServer.Reply.ok(out);
        }
        if ("PUT".equals(c.method)) {
            return CloudServer.Reply.ok(o == null ? new JSONObject().put("number", 0) : update(className, o, c.json()));
        }
        if ("DELETE".equals(c.method)) {
            if (o != null) {
                table.remove(id);
            }
            return CloudServer.Reply.ok(new JSONObject().put("number", o == null ? 0 : 1));
        }
        throw new ApiError(405, 107, "method not allowed: " + c.method);
    }

    /** Applies a save body (values and {"__op": ...}) to a stored object; returns the results of counter and list ops. */
    JSONObject apply(String className, JSONObject o, JSONObject body) throws Exception {
        JSONObject results = new JSONObject();
        Iterator<String> keys = body.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt") || key.equals("className")) {
                continue;
            }
            Object v = body.get(key);
            Object op = v instanceof JSONObject ? ((JSONObject) v).opt("__op") : null;
            if (op == null) {
                o.put(key, v);
                continue;
            }
            applyOp(className, o, key, (JSONObject) v);
            if (!"Delete".equals(op) && !String.valueOf(op).endsWith("Relation") && !"Batch".equals(op)) {
                results.put(key, o.get(key));
            }
        }
        return results;
    }

    private void applyOp(String className, JSONObject o, String key, JSONObject op) throws Exception {
        String name = op.getString("__op");
        Object cur = o.opt(key);
        if (name.equals("Delete")) {
            o.remove(key);
        } else if (name.equals("Increment")) {
            if (cur != null && !(cur instanceof Number)) {
                throw new ApiError(400, 111, "cannot increment a non-number field " + key);
            }
            Number a = (Number) op.get("amount");
            Number b = cur == null ? 0 : (Number) cur;
            boolean whole = isWhole(a) && isWhole(b);
            o.put(key, whole ? (Object) (a.longValue() + b.longValue()) : (Object) (a.doubleValue() + b.doubleValue()));
        } else if (name.equals("Add") || name.equals("AddUnique") || name.equals("Remove")) {
            if (cur != null && !(cur instanceof JSONArray)) {
                throw new ApiError(400, 111, "field " + key + " is not an array");
            }
            JSONArray list = cur == null ? new JSONArray() : (JSONArray) cur;
            JSONArray objects = op.getJSONArray("objects");
            JSONArray out = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                if (!name.equals("Remove") || indexOf(objects, list.get(i)) < 0) {
                    out.put(list.get(i));
                }
            }
            if (!name.equals("Remove")) {
                for (int i = 0; i < objects.length(); i++) {
                    if (name.equals("Add") || indexOf(out, objects.get(i)) < 0) {
                        out.put(objects.get(i));
                    }
                }
            }
            o.put(key, out);
        } else if (name.equals("AddRelation") || name.equals("RemoveRelation")) {
            String rk = className + "/" + o.getString("objectId") + "/" + key;
            List<JSONObject> members = relations.get(rk);
            if (members == null) {
                members = new ArrayList<>();
                relations.put(rk, members);
            }
            JSONArray objects = op.getJSONArray("objects");
            for (int i = 0; i < objects.length(); i++) {
                JSONObject p = objects.getJSONObject(i);
                for (Iterator<JSONObject> it = members.iterator(); it.hasNext(); ) {
                    if (same(it.next(), p)) {
                        it.remove();
                    }
                }
                if (name.equals("AddRelation")) {
                    members.add(p);
                }
                o.put(key, new JSONObject().put("__type", "Relation").put("className", p.optString("className")));
            }
        } else if (name.equals("Batch")) {
            JSONArray ops = op.getJSONArray("ops");
            for (int i = 0; i < ops.length(); i++) {
                applyOp(className, o, key, ops.getJSONObject(i));
            }
        } else {
            throw new ApiError(400, 111, "unknown operation " + name);
        }
    }

    private static boolean isWhole(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    private CloudServer.Reply batch(CloudServer.Call c) throws Exception {
        JSONArray requests = c.json().getJSONArray("requests");
        JSONArray out = new JSONArray();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject r = requests.getJSONObject(i);
            CloudServer.Call sub = new CloudServer.Call();
            sub.method = r.getString("method");
            sub.path = r.getString("path");
            sub.headers.putAll(c.headers);
            JSONObject body = r.optJSONObject("body");
            sub.body = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
            CloudServer.Reply reply = server.dispatch(sub);
            String text = new String(reply.body, StandardCharsets.UTF_8).trim();
            JSONObject result = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            if (reply.status >= 400 || result.has("errorCode")) {
                result = new JSONObject().put("error", result);
            } else if (result.has("number") && result.optInt("number") == 0) {
                result = new JSONObject().put("error", new JSONObject().put("errorCode", 101).put("errorMessage", "Object not found."));
            }
            out.put(result);
        }
        return CloudServer.Reply.ok(out);
    }

    // ---------------------------------------------------------------- queries

    private CloudServer.Reply query(String className, JSONObject q) throws Exception {
        List<JSONObject> found = find(className, whereOf(q), q.optString("order", null));
        if (q.optInt("count") == 1) {
            return CloudServer.Reply.ok(new JSONObject().put("total", found.size()));
        }
        int skip = Math.max(0, q.optInt("skip"));
        int limit = q.optInt("limit", -1);
        JSONArray results = new JSONArray();
        for (int i = skip; i < found.size() && (limit <= 0 || results.length() < limit); i++) {
            JSONObject o = keys(copy(found.get(i)), q.optString("keys", null));
            include(o, q.optString("include", null));
            results.put(o);
        }
        return CloudServer.Reply.ok(new JSONObject().put("results", results));
    }

    private static JSONObject whereOf(JSONObject q) throws Exception {
        Object w = q.opt("where");
        if (w instanceof String) {
            String s = ((String) w).trim();
            return s.isEmpty() ? new JSONObject() : new JSONObject(s);
        }
        return w instanceof JSONObject ? (JSONObject) w : new JSONObject();
    }

    /** The stored objects of a class matching a where, in the given order (or by distance for $nearSphere). */
    List<JSONObject> find(String className, JSONObject where, String order) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : server.table(className).values()) {
            if (matches(className, o, where)) {
                found.add(o);
            }
        }
        final List<String[]> sort = new ArrayList<>();
        if (order != null && !order.trim().isEmpty()) {
            for (String k : order.split(",")) {
                k = k.trim();
                sort.add(k.startsWith("-") ? new String[]{k.substring(1), "-"} : new String[]{k, "+"});
            }
        } else {
            Iterator<String> keys = where.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                JSONObject cond = where.optJSONObject(k);
                if (cond != null && cond.has("$nearSphere")) {
                    sort.add(new String[]{k, "near", cond.getJSONObject("$nearSphere").toString()});
                }
            }
        }
        if (!sort.isEmpty()) {
            Collections.sort(found, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    for (String[] s : sort) {
                        int r;
                        if (s[1].equals("near")) {
                            try {
                                JSONObject p = new JSONObject(s[2]);
                                r = Double.compare(distance(a.optJSONObject(s[0]), p), distance(b.optJSONObject(s[0]), p));
                            } catch (Exception e) {
                                r = 0;
                            }
                        } else {
                            r = order(a.opt(s[0]), b.opt(s[0]));
                            r = s[1].equals("-") ? -r : r;
                        }
                        if (r != 0) {
                            return r;
                        }
                    }
                    return 0;
                }
            });
        }
        return found;
    }

    boolean matches(String className, JSONObject o, JSONObject where) throws Exception {
        Iterator<String> keys = where.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object cond = where.get(key);
            if (key.equals("$or") || key.equals("$and")) {
                JSONArray subs = (JSONArray) cond;
                boolean any = false;
                boolean all = true;
                for (int i = 0; i < subs.length(); i++) {
                    boolean m = matches(className, o, subs.getJSONObject(i));
                    any |= m;
                    all &= m;
                }
                if (key.equals("$or") ? !any : !all) {
                    return false;
                }
            } else if (key.equals("$relatedTo")) {
                JSONObject owner = ((JSONObject) cond).getJSONObject("object");
                List<JSONObject> members = relations.get(owner.optString("className") + "/" + owner.optString("objectId") + "/"
                        + ((JSONObject) cond).getString("key"));
                JSONObject me = new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", o.opt("objectId"));
                boolean in = false;
                for (int i = 0; members != null && i < members.size(); i++) {
                    in |= same(members.get(i), me);
                }
                if (!in) {
                    return false;
                }
            } else if (key.startsWith("$")) {
                throw new ApiError(400, 102, "invalid query operator " + key);
            } else if (cond instanceof JSONObject && isConstraint((JSONObject) cond)) {
                if (!satisfies(o.opt(key), (JSONObject) cond)) {
                    return false;
                }
            } else if (!equalsOrContains(o.opt(key), cond)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isConstraint(JSONObject cond) {
        Iterator<String> keys = cond.keys();
        return keys.hasNext() && keys.next().startsWith("$");
    }

    private boolean satisfies(Object value, JSONObject cond) throws Exception {
        Iterator<String> ops = cond.keys();
        while (ops.hasNext()) {
            String op = ops.next();
            Object arg = cond.get(op);
            boolean ok;
            if (op.equals("$exists")) {
                ok = (value != null && value != JSONObject.NULL) == Boolean.TRUE.equals(arg);
            } else if (op.equals("$ne")) {
                ok = !equalsOrContains(value, arg);
            } else if (op.equals("$lt") || op.equals("$lte") || op.equals("$gt") || op.equals("$gte")) {
                Integer r = compare(value, arg);
                ok = r != null && (op.equals("$lt") ? r < 0 : op.equals("$lte") ? r <= 0 : op.equals("$gt") ? r > 0 : r >= 0);
            } else if (op.equals("$in") || op.equals("$nin")) {
                JSONArray a = (JSONArray) arg;
                boolean in = false;
                for (int i = 0; i < a.length(); i++) {
                    in |= equalsOrContains(value, a.get(i));
                }
                ok = op.equals("$in") == in;
            } else if (op.equals("$all")) {
                JSONArray a = (JSONArray) arg;
                ok = value instanceof JSONArray;
                for (int i = 0; ok && i < a.length(); i++) {
                    ok = indexOf((JSONArray) value, a.get(i)) >= 0;
                }
            } else if (op.equals("$regular") || op.equals("$regex")) {
                ok = value instanceof String && regex((String) arg, cond.optString("$options")).matcher((String) value).find();
            } else if (op.equals("$options")) {
                ok = true;
            } else if (op.equals("$nearSphere")) {
                double max = cond.has("$maxDistance") ? cond.getDouble("$maxDistance")
                        : cond.has("$maxDistanceInRadians") ? cond.getDouble("$maxDistanceInRadians")
                        : cond.has("$maxDistanceInKilometers") ? cond.getDouble("$maxDistanceInKilometers") / 6371.0
                        : cond.has("$maxDistanceInMiles") ? cond.getDouble("$maxDistanceInMiles") / 3958.8 : Double.MAX_VALUE;
                ok = value instanceof JSONObject && distance((JSONObject) value, (JSONObject) arg) <= max;
            } else if (op.startsWith("$maxDistance")) {
                ok = true;
            } else if (op.equals("$geoWithin") || op.equals("$within")) {
                JSONArray box = ((JSONObject) arg).getJSONArray("$box");
                JSONObject sw = box.getJSONObject(0);
                JSONObject ne = box.getJSONObject(1);
                ok = value instanceof JSONObject && ((JSONObject) value).has("latitude");
                if (ok) {
                    double lat = ((JSONObject) value).getDouble("latitude");
                    double lng = ((JSONObject) value).getDouble("longitude");
                    ok = lat >= sw.getDouble("latitude") && lat <= ne.getDouble("latitude")
                            && lng >= sw.getDouble("longitude") && lng <= ne.getDouble("longitude");
                }
            } else if (op.equals("$inQuery") || op.equals("$notInQuery")) {
                JSONObject sub = (JSONObject) arg;
                boolean in = false;
                for (JSONObject r : find(sub.getString("className"), whereOf(sub), null)) {
                    JSONObject p = new JSONObject().put("__type", "Pointer").put("className", sub.getString("className"))
                            .put("objectId", r.getString("objectId"));
                    in |= equalsOrContains(value, p);
                }
                ok = op.equals("$inQuery") == in;
            } else if (op.equals("$select") || op.equals("$dontSelect")) {
                JSONObject sel = (JSONObject) arg;
                JSONObject sub = sel.getJSONObject("query");
                boolean in = false;
                for (JSONObject r : find(sub.getString("className"), whereOf(sub), null)) {
                    in |= r.has(sel.getString("key")) && equalsOrContains(value, r.get(sel.getString("key")));
                }
                ok = op.equals("$select") == in;
            } else {
                throw new ApiError(400, 102, "invalid query operator " + op);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** "/re/flags" (the SDK's $regular form) or a bare pattern with Mongo-style options. */
    static Pattern regex(String re, String options) {
        String flags = options == null ? "" : options;
        if (re.startsWith("/") && re.lastIndexOf('/') > 0) {
            flags += re.substring(re.lastIndexOf('/') + 1);
            re = re.substring(1, re.lastIndexOf('/'));
        }
        int f = 0;
        f |= flags.contains("i") ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
        f |= flags.contains("m") ? Pattern.MULTILINE : 0;
        f |= flags.contains("s") ? Pattern.DOTALL : 0;
        f |= flags.contains("x") ? Pattern.COMMENTS : 0;
        return Pattern.compile(re, f);
    }

    /** Distance in radians between two {"latitude", "longitude"} points. */
    static double distance(JSONObject a, JSONObject b) {
        if (a == null || b == null || !a.has("latitude")) {
            return Double.MAX_VALUE;
        }
        double la1 = Math.toRadians(a.optDouble("latitude"));
        double la2 = Math.toRadians(b.optDouble("latitude"));
        double dLat = la2 - la1;
        double dLng = Math.toRadians(b.optDouble("longitude") - a.optDouble("longitude"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** A wire value reduced to what it is compared by: dates to their ISO text, pointers to class and id. */
    static Object norm(Object v) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            String type = o.optString("__type");
            if (type.equals("Date")) {
                return o.optString("iso");
            }
            if (type.equals("Pointer") || type.equals("Object")) {
                return "Pointer:" + o.optString("className") + ":" + o.optString("objectId");
            }
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        return v;
    }

    static boolean same(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b || JSONObject.NULL.equals(a == null ? b : a);
        }
        if (a instanceof JSONArray && b instanceof JSONArray) {
            JSONArray x = (JSONArray) a;
            JSONArray y = (JSONArray) b;
            if (x.length() != y.length()) {
                return false;
            }
            for (int i = 0; i < x.length(); i++) {
                if (!same(x.opt(i), y.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof JSONObject && b instanceof JSONObject) {
            JSONObject x = (JSONObject) a;
            JSONObject y = (JSONObject) b;
            if (x.length() != y.length()) {
                return false;
            }
            Iterator<String> keys = x.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                if (!y.has(k) || !same(x.opt(k), y.opt(k))) {
                    return false;
                }
            }
            return true;
        }
        return a.equals(b);
    }

    /** Equal, or (for an array field and a single value) contained. */
    static boolean equalsOrContains(Object value, Object cond) {
        if (value instanceof JSONArray && !(cond instanceof JSONArray)) {
            return indexOf((JSONArray) value, cond) >= 0;
        }
        return same(value, cond);
    }

    static int indexOf(JSONArray a, Object v) {
        for (int i = 0; i < a.length(); i++) {
            if (same(a.opt(i), v)) {
                return i;
            }
        }
        return -1;
    }

    /** Compares numbers with numbers and texts (and dates) with texts; null when they can't be compared. */
    static Integer compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a instanceof Double && b instanceof Double) {
            return Double.compare((Double) a, (Double) b);
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return null;
    }

    /** Sort order: missing values first, then numbers, then texts. */
    static int order(Object a, Object b) {
        Integer r = compare(a, b);
        if (r != null) {
            return r;
        }
        return Integer.compare(rank(norm(a)), rank(norm(b)));
    }

    private static int rank(Object v) {
        return v == null || v == JSONObject.NULL ? 0 : v instanceof Double ? 1 : v instanceof String ? 2 : 3;
    }

    static JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    private static JSONObject keys(JSONObject o, String keys) throws Exception {
        if (keys == null || keys.trim().isEmpty()) {
            return o;
        }
        JSONObject out = new JSONObject();
        List<String> wanted = new ArrayList<>();
        Collections.addAll(wanted, "objectId", "createdAt", "updatedAt", "ACL");
        for (String k : keys.split(",")) {
            wanted.add(k.trim());
        }
        for (String k : wanted) {
            if (o.has(k)) {
                out.put(k, o.get(k));
            }
        }
        return out;
    }

    /** Replaces the pointers at the include paths ("a,b.c") with the objects they point at. */
    private void include(JSONObject o, String include) throws Exception {
        if (include == null || include.trim().isEmpty()) {
            return;
        }
        for (String path : include.split(",")) {
            includePath(o, path.trim().split("\\."), 0);
        }
    }

    private void includePath(Object at, String[] path, int i) throws Exception {
        if (!(at instanceof JSONObject) || i >= path.length) {
            return;
        }
        JSONObject o = (JSONObject) at;
        Object v = o.opt(path[i]);
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int j = 0; j < a.length(); j++) {
                a.put(j, resolve(a.get(j)));
                includePath(a.get(j), path, i + 1);
            }
        } else if (v != null) {
            o.put(path[i], resolve(v));
            includePath(o.get(path[i]), path, i + 1);
        }
    }

    private Object resolve(Object v) throws Exception {
        if (v instanceof JSONObject && "Pointer".equals(((JSONObject) v).optString("__type"))) {
            JSONObject p = (JSONObject) v;
            JSONObject target = server.table(p.optString("className")).get(p.optString("objectId"));
            if (target != null) {
                return copy(target).put("__type", "Object").put("className", p.optString("className"));
            }
        }
        return v;
    }

    // ---------------------------------------------------------------- full-text search

    private CloudServer.Reply search(String[] classNames, boolean count, JSONObject body) throws Exception {
        JSONObject query = body.optJSONObject("query");
        if (query == null) {
            throw new ApiError(400, 102, "query missing");
        }
        final Map<JSONObject, Integer> scores = new HashMap<>();
        List<JSONObject> hits = new ArrayList<>();
        for (String className : classNames) {
            for (JSONObject o : server.table(className).values()) {
                // A search score here is only a count of matched terms (at least 1 for a match),
                // not a relevance score as a full-text search engine computes it.
                int score = score(o, query);
                if (score > 0) {
                    scores.put(o, score);
                    hits.add(o);
                }
            }
        }
        if (count) {
            return CloudServer.Reply.ok(new JSONObject().put("total", hits.size()));
        }
        final String[] orderBy = body.optString("order").split(",");
        Collections.sort(hits, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                for (String k : orderBy) {
                    String field = k.trim().replaceFirst("^-", "");
                    int r = field.isEmpty() ? 0 : order(a.opt(field), b.opt(field));
                    if (r != 0) {
                        return k.trim().startsWith("-") ? -r : r;
                    }
                }
                return scores.get(b) - scores.get(a);
            }
        });
        int from = Math.max(0, body.optInt("from"));
        int size = body.optInt("size", -1);
        JSONArray out = new JSONArray();
        for (int i = from; i < hits.size() && (size <= 0 || out.length() < size); i++) {
            out.put(new JSONObject().put("_score", scores.get(hits.get(i))).put("doc", copy(hits.get(i))));
        }
        return CloudServer.Reply.ok(new JSONObject().put("total", hits.size()).put("hits", out));
    }

    /** How well a stored object matches an ES query (query_string, match, term, match_all); 0 = no match. */
    static int score(JSONObject o, JSONObject query) throws Exception {
        if (query.has("match_all")) {
            return 1;
        }
        if (query.has("term") || query.has("match")) {
            JSONObject m = query.has("term") ? query.getJSONObject("term") : query.getJSONObject("match");
            String field = m.keys().next();
            Object want = m.get(field);
            if (want instanceof JSONObject) {
                want = ((JSONObject) want).opt(query.has("term") ? "value" : "query");
            }
            if (query.has("term")) {
                return equalsOrContains(o.opt(field), want) ? 1 : 0;
            }
            int n = 0;
            for (String w : words(String.valueOf(want))) {
                n += termIn(o, field == null ? null : new String[]{field}, w) ? 1 : 0;
            }
            return n;
        }
        JSONObject qs = query.optJSONObject("query_string");
        if (qs == null) {
            throw new ApiError(400, 102, "unsupported search query " + query);
        }
        String[] fields = null;
        JSONArray fa = qs.optJSONArray("fields");
        if (fa != null) {
            fields = new String[fa.length()];
            for (int i = 0; i < fa.length(); i++) {
                fields[i] = fa.getString(i);
            }
        } else if (qs.has("default_field")) {
            fields = new String[]{qs.getString("default_field")};
        }
        boolean and = "AND".equalsIgnoreCase(qs.optString("default_operator"));
        List<String> tokens = new ArrayList<>();
        Matcher t = Pattern.compile("[+-]?(\\S+:)?\"[^\"]*\"|\\S+").matcher(qs.optString("query"));
        while (t.find()) {
            tokens.add(t.group());
        }
        and |= tokens.contains("AND");
        int score = 0;
        boolean should = false;
        for (String tok : tokens) {
            if (tok.equals("AND") || tok.equals("OR")) {
                continue;
            }
            char sign = tok.charAt(0) == '+' || tok.charAt(0) == '-' ? tok.charAt(0) : ' ';
            String term = sign == ' ' ? tok : tok.substring(1);
            String[] in = fields;
            int colon = term.indexOf(':');
            if (colon > 0 && !term.startsWith("\"")) {
                in = new String[]{term.substring(0, colon)};
                term = term.substring(colon + 1);
            }
            boolean hit = termIn(o, in, term.replace("\"", ""));
            if (sign == '-') {
                if (hit) {
                    return 0;
                }
            } else if (sign == '+' || and) {
                if (!hit) {
                    return 0;
                }
                score++;
            } else {
                should = true;
                score += hit ? 1 : 0;
            }
        }
        return score > 0 || !should && !tokens.isEmpty() ? Math.max(score, 1) : 0;
    }

    /** Whether a term (words, * and ? wildcards) occurs in the text of the given fields (all fields if null). */
    static boolean termIn(JSONObject o, String[] fields, String term) throws Exception {
        StringBuilder text = new StringBuilder();
        if (fields == null) {
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                if (!k.equals("objectId") && !k.equals("createdAt") && !k.equals("updatedAt") && !k.equals("ACL")) {
                    text.append(' ').append(textOf(o.get(k)));
                }
            }
        } else {
            for (String f : fields) {
                text.append(' ').append(textOf(o.opt(f.trim())));
            }
        }
        List<String> want = words(term.replace("*", "STARWILD").replace("?", "ONEWILD"));
        if (want.isEmpty()) {
            return term.trim().equals("*");
        }
        List<String> have = words(text.toString());
        for (int i = 0; i + want.size() <= have.size(); i++) {
            boolean all = true;
            for (int j = 0; all && j < want.size(); j++) {
                String w = Pattern.quote(want.get(j)).replace("starwild", "\\E.*\\Q").replace("onewild", "\\E.\\Q");
                all = have.get(i + j).matches(w);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static String textOf(Object v) throws Exception {
        if (v instanceof String) {
            return (String) v;
        }
        if (v instanceof JSONArray) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                b.append(' ').append(textOf(((JSONArray) v).get(i)));
            }
            return b.toString();
        }
        return v instanceof Number || v instanceof Boolean ? String.valueOf(v) : "";
    }

    static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                out.add(w);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- config, functions, email

    private CloudServer.Reply cloudConfig(JSONObject body) throws Exception {
        JSONArray keys = body.optJSONArray("keys");
        JSONArray params = new JSONArray();
        synchronized (configs) {
            for (Map.Entry<String, Object> e : configs.entrySet()) {
                if (keys == null || indexOf(keys, e.getKey()) >= 0) {
                    params.put(new JSONObject().put("name", e.getKey()).put("defaultValue", e.getValue()));
                }
            }
        }
        return CloudServer.Reply.ok(new JSONObject().put("params", params));
    }

    private CloudServer.Reply callFunction(String name, JSONObject params) throws Exception {
        Function f = functions.get(name);
        if (f == null) {
            throw new ApiError(404, 101, "Function " + name + " not found.");
        }
        Object result;
        try {
            result = f.call(params);
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new ApiError(400, 141, String.valueOf(e.getMessage()));
        }
        return CloudServer.Reply.ok(result instanceof JSONObject ? result : new JSONObject().put("result", result));
    }

    private CloudServer.Reply sendMail(JSONObject body) throws Exception {
        JSONObject provider = body.optJSONObject("provider");
        if (body.optString("templateName").isEmpty() || provider == null || provider.optString("from").isEmpty()) {
            throw new ApiError(400, 204, "templateName and provider.from are required.");
        }
        JSONArray to = provider.optJSONArray("to");
        if (to == null || to.length() == 0) {
            throw new ApiError(400, 204, "provider.to is empty.");
        }
        if (body.has("appId") && !server.appId.equals(body.optString("appId"))) {
            throw new ApiError(400, 401, "appId does not match.");
        }
        // No mail is delivered, unlike the real send call: the body is only copied into the outbox
        // with a sentAt stamp, which outbox() returns.
        outbox.add(copy(body).put("sentAt", now()));
        return CloudServer.Reply.ok(new JSONObject().put("success", true));
    }
}
