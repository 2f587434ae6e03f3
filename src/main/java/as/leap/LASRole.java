package as.leap;

/**
 * A named group of users and roles, used for access rights in ACLs.
 */
@LASClassName("_Role")
public class LASRole extends LASObject {

    public LASRole() {
    }

    public void setName(String name) {
        // Stored under "name", the same key getName reads.
        put("name", name);
    }

    public String getName() {
        return getString("name");
    }
}
