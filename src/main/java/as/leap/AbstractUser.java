package as.leap;

import org.json.JSONObject;

/**
 * A user type whose subclasses supply password, username, dirty-children and JSON parse and merge
 * handling.
 */
public abstract class AbstractUser extends LASObject {

    private boolean verified;

    /** Sets the password. */
    abstract public void setPassword(String password);

    /** Returns the plain password, which also encrypts the user's master key. */
    abstract public String getCryptoPassword();

    /** Returns the password as it is sent to the server (MD5). */
    abstract public String getPasswordHash();

    abstract public void getDirtyChildren(boolean includeAuth);

    abstract public void parseFromJson(JSONObject json);

    abstract public void mergeFromJson(JSONObject json);

    /** Drops this user as the current one when clear is true. */
    abstract public void handleClear(boolean clear);

    /** Marks this user verified once the server accepted its verification request. */
    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
