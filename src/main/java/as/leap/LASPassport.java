/*
 * Represents a passport account and keeps at most one current passport, held in a static field and
 * mirrored in the internal file currentPassport. getCurrentPassport loads that file on first use.
 * saveAsCurrent, reached through parseFromJson and applyServerData, rewrites the file, and
 * clearCurrentPassport deletes it. The session token and the isNew flag live in Java fields rather
 * than in the object's data: applyJsonFields strips them from incoming JSON, and encodeAll writes
 * the token back out. The plain password stays in memory and is sent only as its MD5 hash after it
 * changes. The static methods and saveAsCurrent share the class lock.
 */
package as.leap;

import android.text.TextUtils;

import as.leap.exception.LASExceptionHandler;
import as.leap.utils.FileHandle;
import as.leap.utils.FileHandles;
import as.leap.utils.Md5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ObjectEncoder;

/**
 * A passport account. Once signed up or logged in it is kept on disk as the current passport.
 */
@LASClassName("_Passport")
public class LASPassport extends AbstractUser {

    /**
     * Keys reported as reserved; of these, sessionToken and isNew are moved out of incoming JSON
     * by applyJsonFields.
     */
    private static final List<String> PROTECTED_KEYS = new ArrayList<String>(Arrays.asList("sessionToken", "password",
            "isNew"));

    private String sessionToken;
    /**
     * Set from an incoming isNew field, or to true by parseFromJson, and read by isNew.
     */
    private boolean newlyCreated;
    private String password;// only in-memory data
    private String passwordHash;// only in-memory data
    /**
     * Set by setPassword and cleared when saving or merging; while it is true, isDirtyDeep reports
     * dirty and encodeOperations sends the hash.
     */
    private boolean passwordChanged;// only in-memory data

    private boolean isCurrent = false;// only in-memory data

    private static LASPassport currentPassport; // only in-memory data

    public static LASPassport getCurrentPassport() {
        return getCurrentPassport(null);
    }

    public synchronized static <T extends LASPassport> T getCurrentPassport(Class<T> clazz) {

        LASConfig.checkInitialized();

        // A cached passport is returned as is, even if clazz differs from the type it was created
        // with.
        if (currentPassport != null) {
            return (T) currentPassport;
        }

        FileHandle file = FileHandles.absolute(LASConfig.getInternalDir(), "currentPassport");
        if (file.exist()) {
            JSONObject json = file.tryReadJSONObject();
            // An empty or unreadable file leaves currentPassport null, so this call returns null
            // and the next call reads the file again.
            if (json != null && json.length() > 0) {
                LASPassport passport;
                if (clazz != null) {
                    passport = create(clazz);
                } else {
                    passport = create(LASPassport.class);
                }
                passport.replaceFromJson(json);
                passport.isCurrent = true;
                currentPassport = passport;
            }
        }
        return (T) currentPassport;
    }

    static synchronized void clearCurrentPassport() {
        LASConfig.checkInitialized();

        if (currentPassport != null) {
            currentPassport.isCurrent = false;
            // Nulling the token makes isAuthenticated false for any code still holding the old
            // object.
            currentPassport.sessionToken = null;
        }

        currentPassport = null;
        FileHandles.absolute(LASConfig.getInternalDir(), "currentPassport").delete();
    }

    static void resetCurrentPassport() {
        // Only the in-memory copy is dropped; the file stays, so the next getCurrentPassport
        // builds a fresh object from disk.
        currentPassport = null;
    }

    @Override
    void applyJsonFields(JSONObject fields, boolean ignoreProtectedFields) {
        if (fields.has("sessionToken")) {
            try {
                sessionToken = fields.getString("sessionToken");
                // Removing the key keeps the token out of the ordinary fields the parent applies;
                // the caller's JSONObject is changed by this.
                fields.remove("sessionToken");
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }
        }

        if (fields.has("isNew")) {
            try {
                newlyCreated = fields.getBoolean("isNew");
                fields.remove("isNew");
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }
        }

        super.applyJsonFields(fields, ignoreProtectedFields);
    }

    public String getUserName() {
        return getString("username");
    }

    public void setUserName(String userName) {
        put("username", userName);
    }

    // MD5 of the plain password, computed once and then cached.
    @Override
    public String getPasswordHash() {
        return (passwordHash == null && password != null) ? (passwordHash = Md5.encode(password)) : passwordHash;
    }

    @Override
    public String getCryptoPassword() {
        return password;
    }

    @Override
    public void getDirtyChildren(boolean includeAuth) {
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
        // Dropping the cached hash makes getPasswordHash recompute it for the new password.
        passwordHash = null;
        passwordChanged = true;
    }

    @Override
    public boolean isDirtyDeep(boolean onlyDirtyChildren) {
        return passwordChanged || super.isDirtyDeep(onlyDirtyChildren);
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isAuthenticated() {
        LASPassport current = getCurrentPassport();
        // True only for an object that still holds a token and whose id matches the current
        // passport; a copy with the same id but no token is not authenticated.
        return (sessionToken != null) && (current != null) && (getObjectId() != null) && getObjectId().equals(current.getObjectId());
    }

    @Override
    JSONObject encodeAll(ObjectEncoder encoder) {
        JSONObject obj = super.encodeAll(encoder);

        try {
            // Skips a null or empty token, so the encoding never carries an empty sessionToken
            // key.
            if (!TextUtils.isEmpty(sessionToken)) {
                obj.put("sessionToken", sessionToken);
            }
        } catch (JSONException e) {
            throw new RuntimeException("could not encode value for key: sessionToken");
        }

        return obj;
    }

    /**
     * A changed password is sent with the other changes, as its MD5.
     */
    @Override
    public JSONObject encodeOperations(ObjectEncoder encoder) {
        JSONObject obj = super.encodeOperations(encoder);

        try {
            // The password key is added only after setPassword, and it carries the hash, never the
            // plain text.
            if (passwordChanged) {
                obj.put("password", getPasswordHash());
            }
        } catch (JSONException e) {
            throw new RuntimeException("could not encode value for key: password");
        }

        return obj;
    }

    boolean isCurrent() {
        return isCurrent;
    }

    /**
     * Persists this passport as the current passport.
     */
    void saveAsCurrent() {
        synchronized (LASPassport.class) {
            // Cleared before the checks, so a failed transient check still drops the
            // changed-password flag.
            passwordChanged = false;
            if (isTransient()) {
                throw new IllegalArgumentException(
                        "Cannot save a LASPassport until it has been signed up. Call signUp first.");
            }
            if (!isCurrent()) {
                // Replacing a different passport first clears it, which nulls its token and
                // deletes the old file before this one is written.
                clearCurrentPassport();
            }
            currentPassport = this;
            isCurrent = true;
            saveJsonToFile("currentPassport");
        }
    }

    public boolean isNew() {
        return newlyCreated;
    }

    @Override
    public void parseFromJson(JSONObject object) {
        super.replaceFromJson(object);
        // After its data is replaced, the passport is marked new and then made current, which
        // writes the file.
        newlyCreated = true;
        passwordChanged = false;
        saveAsCurrent();
    }

    @Override
    public void mergeFromJson(JSONObject json) {
        // Making this passport current before applyServerData lets that call's isCurrent check
        // persist the merged data through saveAsCurrent.
        currentPassport = this;
        isCurrent = true;
        applyServerData(json);
        passwordChanged = false;
        discardPendingField("username");
    }

    @Override
    public void applyServerData(JSONObject result) {
        super.applyServerData(result);
        if (isCurrent()) {
            saveAsCurrent();
        }
    }

    @Override
    public void handleClear(boolean clear) {
        // Only the current passport clears the stored state; for any other passport this does
        // nothing.
        if (clear && isCurrent()) {
            clearCurrentPassport();
        }
    }

    @Override
    List<String> getReservedKeys() {
        return PROTECTED_KEYS;
    }

    @Override
    boolean isReservedKey(String key) {
        return getReservedKeys().contains(key) || super.isReservedKey(key);
    }

}
