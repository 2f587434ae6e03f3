package as.leap;

import org.json.JSONObject;

/**
 * A user type whose subclasses supply password, username, dirty-children and JSON parse and merge
 * handling.
 */
public abstract class AbstractUser extends LASObject {

    /** Sets the password. */
    abstract public void setPassword(String password);

    /** Returns the username. */
    abstract public String getUsername();

    abstract public void getDirtyChildren(boolean includeAuth);

    abstract public void parseFromJson(JSONObject json);

    abstract public void mergeFromJson(JSONObject json);
}
