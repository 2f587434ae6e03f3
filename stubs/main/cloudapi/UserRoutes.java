/*
 * Stand-in: the users area's REST calls of the cloud API replacement: users (sign up, log in, sessions, update, delete,
 * password and email requests, name and password checks, auth-data log in and link), passports (register, log in,
 * info, linked app user, coins), roles and store receipts. Users are kept in CloudServer.table("_User") without their
 * secrets; password hashes (salted again here), master key blobs, sessions and coin balances stay in this class.
 * Every answer is computed from what the calls sent; a receipt is valid only once a test has told the server so.
 */
package cloudapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public class UserRoutes {

    static final int INVALID_LOGIN = 101;
    static final int USERNAME_MISSING = 200;
    static final int PASSWORD_MISSING = 201;
    static final int USERNAME_TAKEN = 202;
    static final int EMAIL_TAKEN = 203;
    static final int EMAIL_NOT_FOUND = 205;
    static final int SESSION_MISMATCH = 206;
    static final int INVALID_SESSION = 209;
    static final int PASSWORD_MISMATCH = 210;
    static final int NOT_ENOUGH_COINS = 600;
    static final int INVALID_COIN_AMOUNT = 601;
    static final int RECEIPT_NOT_VALID = 700;

    private static final Map<CloudServer, UserRoutes> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<CloudServer, UserRoutes>());
    private static final String P = CloudServer.API_PATH;
    private static final String USERS = "_User";
    private static final String PASSPORTS = "_Passport";
    private static final String ROLES = "_Role";

    final CloudServer server;
    /** objectId -> {salt, hash, masterKey} of users and of passports. */
    private final Map<String, JSONObject> secrets = new HashMap<>();
    private final Map<String, String> userSessions = new HashMap<>();
    private final Map<String, String> passportSessions = new HashMap<>();
    private final Map<String, Integer> coins = new HashMap<>();
    private final List<JSONObject> emailRequests = new ArrayList<>();
    private final Set<String> validReceipts = new HashSet<>();

    private interface Handler {
        CloudServer.Reply handle(CloudServer.Call c) throws Exception;
    }

    UserRoutes(CloudServer server) {
        this.server = server;
    }

    public static void register(CloudServer s) {
        final UserRoutes r = new UserRoutes(s);
        BY_SERVER.put(s, r);
        r.on("POST", "/users", c -> r.postUser(c.json()));
        r.on("GET", "/login", c -> r.logIn(c.query.get("username"), c.query.get("password")));
        r.on("GET", "/users/me", c -> r.me(c));
        r.on("POST", "/users/validate", c -> r.validateUsername(c.json()));
        r.on("POST", "/users/checkPassword", c -> r.checkPassword(c.json()));
        r.on("GET", "/users/([^/]+)", c -> CloudServer.Reply.ok(r.publicUser(r.user(c.match.group(1)))));
        r.on("PUT", "/users/([^/]+)", c -> r.updateUser(c, c.match.group(1)));
        r.on("PUT", "/classes/_User/([^/]+)", c -> r.updateUser(c, c.match.group(1)));
        r.on("DELETE", "/users/([^/]+)", c -> r.deleteUser(c, c.match.group(1)));
        r.on("POST", "/requestPasswordReset", c -> r.emailRequest("passwordReset", c.json()));
        r.on("POST", "/requestEmailVerify", c -> r.emailRequest("emailVerify", c.json()));

        r.on("POST", "/passport/register", c -> r.registerPassport(c.json()));
        r.on("POST", "/passport/login", c -> r.logInPassport(c.json()));
        r.on("GET", "/passport/getUserInfo", c -> CloudServer.Reply.ok(r.withToken(r.copy(r.passportOf(c)), c)));
        r.on("GET", "/passport/getAppUserInfo", c -> r.appUserInfo(c));
        r.on("POST", "/passport/(earnAppCoin|consumeAppCoin)", c -> r.coin(c, "earnAppCoin".equals(c.match.group(1))));
        r.on("GET", "/passport/logout", c -> r.logOutPassport(c));
        r.on("POST", "/passport/appUser/linkInBackground", c -> r.linkPassport(c));
        r.on("POST", "/passport/appUser/unlinkInBackground", c -> r.unlinkPassport(c));
        r.on("PUT", "/passport/([^/]+)", c -> r.updatePassport(c, c.match.group(1)));

        r.on("POST", "/roles", c -> r.saveRole(c.json()));
        r.on("GET", "/roles", c -> CloudServer.Reply.ok(new JSONObject().put("results", r.all(ROLES))));
        r.on("GET", "/roles/([^/]+)", c -> CloudServer.Reply.ok(r.copy(r.find(ROLES, c.match.group(1)))));

        r.on("POST", "/IAP/Verify", c -> r.verifyReceipt(c.json()));
    }

    /** The user routes of a server started by CloudApi. */
    public static UserRoutes of(CloudServer s) {
        return BY_SERVER.get(s);
    }

    /** Tells the server that a store's receipt is valid: GooglePlay by purchase token, Amazon by receipt id. */
    public synchronized UserRoutes validReceipt(String store, String tokenOrReceiptId) {
        validReceipts.add(store + ":" + tokenOrReceiptId);
        return this;
    }

    /** The password reset and email verify requests received, as {type, email}. */
    public synchronized List<JSONObject> emailRequests() {
        return new ArrayList<>(emailRequests);
    }

    private void on(String method, String path, final Handler h) {
        server.route(method, P + path, c -> {
            try {
                synchronized (server) {
                    synchronized (this) {
                        return h.handle(c);
                    }
                }
            } catch (CoreRoutes.ApiError e) {
                return CloudServer.Reply.error(e.status, e.code, e.getMessage());
            }
        });
    }

    private CoreRoutes core() {
        return CoreRoutes.of(server);
    }

    // ---------------------------------------------------------------- users

    private CloudServer.Reply postUser(JSONObject body) throws Exception {
        if (body.has("username") || body.has("password")) {
            return signUp(body);
        }
        JSONObject authData = body.optJSONObject("authData");
        if (authData != null) {
            Iterator<String> types = authData.keys();
            while (types.hasNext()) {
                String type = types.next();
                JSONObject data = authData.optJSONObject(type);
                if (data != null && data.optString("id", null) != null) {
                    return logInWithAuthData(type, data, body);
                }
            }
        }
        throw new CoreRoutes.ApiError(400, USERNAME_MISSING, "username or auth data needed");
    }

    private CloudServer.Reply signUp(JSONObject body) throws Exception {
        String username = body.optString("username", null);
        String password = body.optString("password", null);
        if (username == null) {
            throw new CoreRoutes.ApiError(400, USERNAME_MISSING, "username missing");
        }
        if (password == null) {
            throw new CoreRoutes.ApiError(400, PASSWORD_MISSING, "password missing");
        }
        checkFree(USERS, username, body.optString("email", null), null);
        JSONObject fields = strip(body);
        if (fields.has("email")) {
            // Verified only once the user follows the verification mail's link.
            fields.put("emailVerified", false);
        }
        JSONObject user = find(USERS, core().create(USERS, fields).getString("objectId"));
        setAuthData(user, body.optJSONObject("authData"));
        setPassword(user.getString("objectId"), password);
        if (body.has("masterKey")) {
            secrets.get(user.getString("objectId")).put("masterKey", body.getString("masterKey"));
        }
        JSONObject reply = publicUser(user).put("sessionToken", newSession(userSessions, user));
        return CloudServer.Reply.json(201, reply);
    }

    private CloudServer.Reply logIn(String username, String password) throws Exception {
        JSONObject user = byName(USERS, username);
        if (user == null || !passwordMatches(user.getString("objectId"), password)) {
            throw new CoreRoutes.ApiError(401, INVALID_LOGIN, "invalid username or password");
        }
        JSONObject reply = publicUser(user).put("sessionToken", newSession(userSessions, user));
        String masterKey = secrets.get(user.getString("objectId")).optString("masterKey", null);
        if (masterKey != null) {
            reply.put("masterKey", masterKey);
        }
        return CloudServer.Reply.ok(reply);
    }

    private CloudServer.Reply logInWithAuthData(String type, JSONObject data, JSONObject body) throws Exception {
        for (JSONObject user : server.table(USERS).values()) {
            JSONObject linked = user.optJSONObject("authData") == null ? null : user.getJSONObject("authData").optJSONObject(type);
            if (linked != null && data.getString("id").equals(linked.optString("id"))) {
                user.getJSONObject("authData").put(type, data);
                JSONObject reply = publicUser(user).put("sessionToken", newSession(userSessions, user)).put("isNew", false);
                return CloudServer.Reply.ok(reply);
            }
        }
        JSONObject user = find(USERS, core().create(USERS, strip(body)).getString("objectId"));
        setAuthData(user, body.getJSONObject("authData"));
        secrets.put(user.getString("objectId"), new JSONObject());
        JSONObject reply = publicUser(user).put("sessionToken", newSession(userSessions, user)).put("isNew", true);
        return CloudServer.Reply.json(201, reply);
    }

    private CloudServer.Reply me(CloudServer.Call c) throws Exception {
        return CloudServer.Reply.ok(withToken(publicUser(userOf(c)), c));
    }

    private CloudServer.Reply updateUser(CloudServer.Call c, String id) throws Exception {
        JSONObject user = user(id);
        requireOwner(c, user);
        JSONObject body = c.json();
        if (body.has("username")) {
            checkFree(USERS, body.getString("username"), null, id);
        }
        if (body.has("email")) {
            checkFree(USERS, null, body.getString("email"), id);
        }
        setAuthData(user, body.optJSONObject("authData"));
        if (body.has("password")) {
            setPassword(id, body.getString("password"));
        }
        if (body.has("masterKey")) {
            secrets.get(id).put("masterKey", body.getString("masterKey"));
        }
        return CloudServer.Reply.ok(core().update(USERS, user, strip(body)));
    }

    private CloudServer.Reply deleteUser(CloudServer.Call c, String id) throws Exception {
        JSONObject user = user(id);
        requireOwner(c, user);
        server.table(USERS).remove(id);
        secrets.remove(id);
        userSessions.values().removeAll(Collections.singleton(id));
        return CloudServer.Reply.ok(new JSONObject().put("number", 1));
    }

    private CloudServer.Reply validateUsername(JSONObject body) throws Exception {
        checkFree(USERS, body.optString("username", null), null, null);
        return CloudServer.Reply.ok(new JSONObject().put("success", true));
    }

    private CloudServer.Reply checkPassword(JSONObject body) throws Exception {
        JSONObject user = byName(USERS, body.optString("username", null));
        if (user == null) {
            throw new CoreRoutes.ApiError(404, INVALID_LOGIN, "no such user");
        }
        if (!passwordMatches(user.getString("objectId"), body.optString("password", null))) {
            throw new CoreRoutes.ApiError(401, PASSWORD_MISMATCH, "password does not match");
        }
        return CloudServer.Reply.ok(new JSONObject().put("success", true));
    }

    private CloudServer.Reply emailRequest(String type, JSONObject body) throws Exception {
        String email = body.optString("email", null);
        if (byEmail(USERS, email) == null) {
            throw new CoreRoutes.ApiError(404, EMAIL_NOT_FOUND, "no user with this email");
        }
        // Only records the request as {type, email} for a test to read back through
        // emailRequests(). No mail is sent in this stub, unlike the real service, whose password
        // reset and verify requests mail the address.
        emailRequests.add(new JSONObject().put("type", type).put("email", email));
        return CloudServer.Reply.ok(new JSONObject().put("success", true));
    }

    /** Sets the sent auth data entries: an object links, {} or null unlinks. */
    private void setAuthData(JSONObject user, JSONObject authData) throws Exception {
        if (authData == null) {
            return;
        }
        JSONObject stored = user.optJSONObject("authData");
        if (stored == null) {
            stored = new JSONObject();
            user.put("authData", stored);
        }
        Iterator<String> types = authData.keys();
        while (types.hasNext()) {
            String type = types.next();
            JSONObject data = authData.optJSONObject(type);
            if (data == null || data.length() == 0) {
                stored.remove(type);
            } else {
                stored.put(type, data);
            }
        }
    }

    private JSONObject user(String id) throws Exception {
        return find(USERS, id);
    }

    private JSONObject userOf(CloudServer.Call c) throws Exception {
        String id = userSessions.get(token(c));
        JSONObject user = id == null ? null : server.table(USERS).get(id);
        if (user == null) {
            throw new CoreRoutes.ApiError(401, INVALID_SESSION, "invalid session token");
        }
        return user;
    }

    private void requireOwner(CloudServer.Call c, JSONObject user) throws Exception {
        if (!user.getString("objectId").equals(userOf(c).getString("objectId"))) {
            throw new CoreRoutes.ApiError(403, SESSION_MISMATCH, "session does not belong to this user");
        }
    }

    JSONObject publicUser(JSONObject user) throws Exception {
        JSONObject out = copy(user);
        Integer balance = coins.get(user.optString("passport", ""));
        if (balance != null) {
            out.put("coin", balance);
        }
        return out;
    }

    // ---------------------------------------------------------------- passports

    private CloudServer.Reply registerPassport(JSONObject body) throws Exception {
        String password = body.optString("password", null);
        if (body.optString("username", null) == null) {
            throw new CoreRoutes.ApiError(400, USERNAME_MISSING, "username missing");
        }
        if (password == null) {
            throw new CoreRoutes.ApiError(400, PASSWORD_MISSING, "password missing");
        }
        checkFree(PASSPORTS, body.getString("username"), body.optString("email", null), null);
        JSONObject passport = find(PASSPORTS, core().create(PASSPORTS, strip(body)).getString("objectId"));
        setPassword(passport.getString("objectId"), password);
        coins.put(passport.getString("objectId"), 0);
        JSONObject reply = copy(passport).put("sessionToken", newSession(passportSessions, passport));
        return CloudServer.Reply.json(201, reply);
    }

    private CloudServer.Reply logInPassport(JSONObject body) throws Exception {
        JSONObject passport = passportByLogin(body);
        return CloudServer.Reply.ok(copy(passport).put("sessionToken", newSession(passportSessions, passport)));
    }

    private JSONObject passportByLogin(JSONObject body) throws Exception {
        String loginId = body.optString("loginid", null);
        JSONObject passport = byName(PASSPORTS, loginId);
        if (passport == null) {
            passport = byEmail(PASSPORTS, loginId);
        }
        if (passport == null || !passwordMatches(passport.getString("objectId"), body.optString("password", null))) {
            throw new CoreRoutes.ApiError(401, INVALID_LOGIN, "invalid login id or password");
        }
        return passport;
    }

    private JSONObject passportOf(CloudServer.Call c) throws Exception {
        String id = passportSessions.get(token(c));
        JSONObject passport = id == null ? null : server.table(PASSPORTS).get(id);
        if (passport == null) {
            throw new CoreRoutes.ApiError(401, INVALID_SESSION, "invalid session token");
        }
        return passport;
    }

    private CloudServer.Reply appUserInfo(CloudServer.Call c) throws Exception {
        String id = passportOf(c).getString("objectId");
        for (JSONObject user : server.table(USERS).values()) {
            if (id.equals(user.optString("passport"))) {
                return CloudServer.Reply.ok(publicUser(user));
            }
        }
        throw new CoreRoutes.ApiError(404, INVALID_LOGIN, "no app user linked to this passport");
    }

    private CloudServer.Reply coin(CloudServer.Call c, boolean earn) throws Exception {
        String id = passportOf(c).getString("objectId");
        int amount = c.json().optInt("coin");
        if (amount <= 0) {
            throw new CoreRoutes.ApiError(400, INVALID_COIN_AMOUNT, "coin must be positive");
        }
        int balance = coins.containsKey(id) ? coins.get(id) : 0;
        if (!earn && amount > balance) {
            throw new CoreRoutes.ApiError(400, NOT_ENOUGH_COINS, "not enough coins");
        }
        balance += earn ? amount : -amount;
        coins.put(id, balance);
        return CloudServer.Reply.ok(new JSONObject().put("coin", balance));
    }

    private CloudServer.Reply logOutPassport(CloudServer.Call c) throws Exception {
        passportOf(c);
        passportSessions.remove(token(c));
        return CloudServer.Reply.ok(new JSONObject());
    }

    private CloudServer.Reply linkPassport(CloudServer.Call c) throws Exception {
        JSONObject user = userOf(c);
        JSONObject passport = passportByLogin(c.json());
        user.put("passport", passport.getString("objectId"));
        return CloudServer.Reply.ok(new JSONObject().put("success", true));
    }

    private CloudServer.Reply unlinkPassport(CloudServer.Call c) throws Exception {
        userOf(c).remove("passport");
        return CloudServer.Reply.ok(new JSONObject().put("success", true));
    }

    private CloudServer.Reply updatePassport(CloudServer.Call c, String id) throws Exception {
        JSONObject passport = find(PASSPORTS, id);
        if (!id.equals(passportOf(c).getString("objectId"))) {
            throw new CoreRoutes.ApiError(403, SESSION_MISMATCH, "session does not belong to this passport");
        }
        JSONObject body = c.json();
        if (body.has("username") || body.has("email")) {
            checkFree(PASSPORTS, body.optString("username", null), body.optString("email", null), id);
        }
        if (body.has("password")) {
            setPassword(id, body.getString("password"));
        }
        return CloudServer.Reply.ok(core().update(PASSPORTS, passport, strip(body)));
    }

    // ---------------------------------------------------------------- roles and receipts

    /** A role is known by its name: saving a name again updates that role. */
    private CloudServer.Reply saveRole(JSONObject body) throws Exception {
        String name = body.optString("name", null);
        for (JSONObject role : server.table(ROLES).values()) {
            if (name != null && name.equals(role.optString("name"))) {
                JSONObject reply = core().update(ROLES, role, body);
                return CloudServer.Reply.ok(reply.put("objectId", role.getString("objectId")));
            }
        }
        return CloudServer.Reply.json(201, core().create(ROLES, body));
    }

    private CloudServer.Reply verifyReceipt(JSONObject body) throws Exception {
        String store = body.optString("store");
        JSONObject receipt = body.optJSONObject("receipt");
        String key = receipt == null ? null
                : "Amazon".equals(store) ? receipt.optString("receiptId", null) : receipt.optString("token", null);
        if (key == null || !validReceipts.contains(store + ":" + key)) {
            throw new CoreRoutes.ApiError(400, RECEIPT_NOT_VALID, "receipt is not valid");
        }
        return CloudServer.Reply.ok(new JSONObject().put("success", true));
    }

    // ---------------------------------------------------------------- helpers

    private static String token(CloudServer.Call c) {
        return c.header("X-LAS-Session-Token");
    }

    private JSONObject withToken(JSONObject out, CloudServer.Call c) throws Exception {
        return out.put("sessionToken", token(c));
    }

    private String newSession(Map<String, String> sessions, JSONObject owner) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, owner.getString("objectId"));
        return token;
    }

    private void checkFree(String className, String username, String email, String exceptId) throws Exception {
        JSONObject byName = byName(className, username);
        if (byName != null && !byName.getString("objectId").equals(exceptId)) {
            throw new CoreRoutes.ApiError(400, USERNAME_TAKEN, "username " + username + " already taken");
        }
        JSONObject byEmail = byEmail(className, email);
        if (byEmail != null && !byEmail.getString("objectId").equals(exceptId)) {
            throw new CoreRoutes.ApiError(400, EMAIL_TAKEN, "email " + email + " already taken");
        }
    }

    private JSONObject byName(String className, String username) {
        return byField(className, "username", username);
    }

    private JSONObject byEmail(String className, String email) {
        return byField(className, "email", email);
    }

    private JSONObject byField(String className, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JSONObject o : server.table(className).values()) {
            if (value.equals(o.optString(field, null))) {
                return o;
            }
        }
        return null;
    }

    private JSONObject find(String className, String id) throws Exception {
        JSONObject o = server.table(className).get(id);
        if (o == null) {
            throw new CoreRoutes.ApiError(404, INVALID_LOGIN, "object not found");
        }
        return o;
    }

    private JSONArray all(String className) throws Exception {
        JSONArray results = new JSONArray();
        for (JSONObject o : server.table(className).values()) {
            results.put(copy(o));
        }
        return results;
    }

    JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    /** The body without what is kept apart from the object (secrets, auth data, session). */
    private static JSONObject strip(JSONObject body) throws Exception {
        JSONObject fields = new JSONObject(body.toString());
        for (String key : new String[] {"password", "masterKey", "authData", "installationIds", "sessionToken"}) {
            fields.remove(key);
        }
        return fields;
    }

    /** Keeps the sent password (the client's MD5) salted and hashed again. */
    private void setPassword(String id, String password) throws Exception {
        JSONObject secret = secrets.get(id);
        if (secret == null) {
            secret = new JSONObject();
            secrets.put(id, secret);
        }
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String saltHex = hex(salt);
        secret.put("salt", saltHex).put("hash", hash(saltHex, password));
    }

    private boolean passwordMatches(String id, String password) throws Exception {
        JSONObject secret = secrets.get(id);
        return secret != null && password != null && secret.has("hash")
                && secret.getString("hash").equals(hash(secret.getString("salt"), password));
    }

    private static String hash(String salt, String password) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return hex(digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
