/*
 * Keeps access rights in a map from an id to a map of the kind ("read" or "write") to true. The id
 * is "*", a user id, a "role:"-prefixed name, or a placeholder for one unsaved user. Only granted
 * rights are stored, and revoking the last right of an id drops that id. createFromJson and toJson
 * convert to and from the wire form. toJson skips the placeholder, so an unsaved user's rights are
 * sent only after resolveUser moves them to the user's id. Static fields hold the app-wide default
 * ACL and a cached copy of it that adds the current user's rights.
 */
package as.leap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read and write access rights of an object, kept for the public ("*"), for users by id and for
 * roles ("role:" + name). On the wire: {"*":{"read":true},"<userId>":{"read":true,"write":true}}.
 */
public class LASACL {
    private static final String PUBLIC_KEY = "*";
    /**
     * Placeholder id for the one unsaved user, tracked in unresolvedUser.
     */
    private static final String UNRESOLVED_KEY = "*unresolved";

    private static LASACL defaultACL;
    /**
     * When true, getDefaultACL adds read and write access for the current user to a copy of
     * defaultACL.
     */
    private static boolean defaultACLUsesCurrentUser;
    /**
     * Cached result for lastCurrentUser; it is rebuilt when a different user object becomes
     * current.
     */
    private static LASACL defaultACLWithCurrentUser;
    private static LASUser lastCurrentUser;

    /**
     * Inner maps hold only true values, because setAccess removes a kind instead of storing false.
     */
    private final Map<String, Map<String, Boolean>> permissionsById = new HashMap<String, Map<String, Boolean>>();
    private boolean shared;
    private LASUser unresolvedUser;

    public LASACL() {
    }

    /**
     * Creates an ACL giving read and write access to the given user only.
     */
    public LASACL(LASUser owner) {
        setReadAccess(owner, true);
        setWriteAccess(owner, true);
    }

    /**
     * Non-object values are skipped. optBoolean yields false for a missing or non-boolean flag,
     * and false grants nothing. Example: {"*":{"read":true,"write":false}} gives public read only.
     */
    public static LASACL createFromJson(JSONObject json) {
        LASACL acl = new LASACL();
        Iterator<String> ids = json.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            JSONObject permissions = json.optJSONObject(id);
            if (permissions == null) {
                continue;
            }
            Iterator<String> kinds = permissions.keys();
            while (kinds.hasNext()) {
                String kind = kinds.next();
                acl.setAccess(kind, id, permissions.optBoolean(kind));
            }
        }
        return acl;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Map<String, Boolean>> entry : permissionsById.entrySet()) {
                // Ids with no rights are left out, so the JSON names only ids that have at least
                // one right.
                if (UNRESOLVED_KEY.equals(entry.getKey()) || entry.getValue().isEmpty()) {
                    continue;
                }
                JSONObject permissions = new JSONObject();
                for (Map.Entry<String, Boolean> permission : entry.getValue().entrySet()) {
                    permissions.put(permission.getKey(), permission.getValue());
                }
                json.put(entry.getKey(), permissions);
            }
        } catch (JSONException e) {
            // The checked exception is wrapped, so callers need no handler.
            throw new RuntimeException(e);
        }
        return json;
    }

    /**
     * Inner maps are copied, so edits to the copy leave this ACL alone. The unsaved user reference
     * is shared, and the shared flag is not copied, so it starts false.
     */
    public LASACL copy() {
        LASACL copy = new LASACL();
        for (Map.Entry<String, Map<String, Boolean>> entry : permissionsById.entrySet()) {
            copy.permissionsById.put(entry.getKey(), new HashMap<String, Boolean>(entry.getValue()));
        }
        copy.unresolvedUser = unresolvedUser;
        return copy;
    }

    boolean isShared() {
        return shared;
    }

    void setShared(boolean shared) {
        this.shared = shared;
    }

    boolean hasUnresolvedUser() {
        return unresolvedUser != null;
    }

    /**
     * Moves the rights kept for an unsaved user to its id, once that user has one.
     */
    void resolveUser(LASUser user) {
        // Acts only for the same user instance that was stored as unresolved, and only once that
        // user has an object id.
        if (user == null || user != unresolvedUser || user.getObjectId() == null) {
            return;
        }
        // put replaces any rights already stored under that id. If no placeholder rights exist,
        // only the unsaved user is cleared.
        Map<String, Boolean> permissions = permissionsById.remove(UNRESOLVED_KEY);
        if (permissions != null) {
            permissionsById.put(user.getObjectId(), permissions);
        }
        unresolvedUser = null;
    }

    private void setAccess(String kind, String id, boolean allowed) {
        Map<String, Boolean> permissions = permissionsById.get(id);
        if (permissions == null) {
            // Revoking for an id that has no rights does nothing, so no empty map is created.
            if (!allowed) {
                return;
            }
            permissions = new HashMap<String, Boolean>();
            permissionsById.put(id, permissions);
        }
        if (allowed) {
            permissions.put(kind, true);
        } else {
            permissions.remove(kind);
            if (permissions.isEmpty()) {
                permissionsById.remove(id);
            }
        }
    }

    private boolean getAccess(String kind, String id) {
        Map<String, Boolean> permissions = permissionsById.get(id);
        // Boolean.TRUE.equals also covers a missing kind, which gives false.
        return permissions != null && Boolean.TRUE.equals(permissions.get(kind));
    }

    public void setPublicReadAccess(boolean allowed) {
        setReadAccess(PUBLIC_KEY, allowed);
    }

    public boolean getPublicReadAccess() {
        return getReadAccess(PUBLIC_KEY);
    }

    public void setPublicWriteAccess(boolean allowed) {
        setWriteAccess(PUBLIC_KEY, allowed);
    }

    public boolean getPublicWriteAccess() {
        return getWriteAccess(PUBLIC_KEY);
    }

    public void setReadAccess(String userId, boolean allowed) {
        // The String overloads reject null ids; the role overloads pass "role:" plus the name
        // through these checks.
        if (userId == null) {
            throw new IllegalArgumentException("cannot setReadAccess for null userId");
        }
        setAccess("read", userId, allowed);
    }

    public boolean getReadAccess(String userId) {
        return getAccess("read", userId);
    }

    public void setWriteAccess(String userId, boolean allowed) {
        if (userId == null) {
            throw new IllegalArgumentException("cannot setWriteAccess for null userId");
        }
        setAccess("write", userId, allowed);
    }

    public boolean getWriteAccess(String userId) {
        return getAccess("write", userId);
    }

    public void setReadAccess(LASUser user, boolean allowed) {
        // idOf may register the user as the unsaved user; the getters below do the same for a user
        // without an id.
        setAccess("read", idOf(user), allowed);
    }

    public boolean getReadAccess(LASUser user) {
        return getAccess("read", idOf(user));
    }

    public void setWriteAccess(LASUser user, boolean allowed) {
        setAccess("write", idOf(user), allowed);
    }

    public boolean getWriteAccess(LASUser user) {
        return getAccess("write", idOf(user));
    }

    /**
     * An unsaved user is kept aside until resolveUser gives it its id.
     */
    private String idOf(LASUser user) {
        if (user.getObjectId() != null) {
            return user.getObjectId();
        }
        // Only one unsaved user per ACL is allowed. Passing the same instance again reuses the
        // placeholder.
        if (unresolvedUser != null && unresolvedUser != user) {
            throw new IllegalArgumentException("ACL already has an unresolved LASUser.");
        }
        unresolvedUser = user;
        return UNRESOLVED_KEY;
    }

    public void setRoleReadAccess(String roleName, boolean allowed) {
        // Example: role "admin" is stored under the id "role:admin".
        setReadAccess("role:" + roleName, allowed);
    }

    public boolean getRoleReadAccess(String roleName) {
        return getReadAccess("role:" + roleName);
    }

    public void setRoleWriteAccess(String roleName, boolean allowed) {
        setWriteAccess("role:" + roleName, allowed);
    }

    public boolean getRoleWriteAccess(String roleName) {
        return getWriteAccess("role:" + roleName);
    }

    public void setRoleReadAccess(LASRole role, boolean allowed) {
        setRoleReadAccess(role.getName(), allowed);
    }

    public void setRoleWriteAccess(LASRole role, boolean allowed) {
        setRoleWriteAccess(role.getName(), allowed);
    }

    /**
     * Sets the ACL given to every new object. With withAccessForCurrentUser, the current user of
     * the moment also gets read and write access.
     */
    public static void setDefaultACL(LASACL acl, boolean withAccessForCurrentUser) {
        // Clearing the cache makes the next getDefaultACL rebuild it against the new base.
        defaultACLWithCurrentUser = null;
        lastCurrentUser = null;
        if (acl != null) {
            // The stored copy makes later edits to the caller's acl leave the default unchanged.
            defaultACL = acl.copy();
            defaultACL.setShared(true);
            defaultACLUsesCurrentUser = withAccessForCurrentUser;
        } else {
            defaultACL = null;
        }
    }

    static LASACL getDefaultACL() {
        if (defaultACLUsesCurrentUser && defaultACL != null) {
            LASUser currentUser = LASUser.getCurrentUser();
            // With no current user, the base default is returned without user rights.
            if (currentUser == null) {
                return defaultACL;
            }
            // Users are compared by identity. After user A, then B, then A again, the copy is
            // rebuilt each time. An unsaved current user gets its rights under the placeholder
            // through idOf.
            if (currentUser != lastCurrentUser) {
                defaultACLWithCurrentUser = defaultACL.copy();
                defaultACLWithCurrentUser.setShared(true);
                defaultACLWithCurrentUser.setReadAccess(currentUser, true);
                defaultACLWithCurrentUser.setWriteAccess(currentUser, true);
                lastCurrentUser = currentUser;
            }
            return defaultACLWithCurrentUser;
        }
        // Reached when the flag is off or no default is set; the result may be null.
        return defaultACL;
    }
}
