package as.leap.external.social.common;

/**
 * The kinds of auth data a user can be linked to; {@link #get()} is the key under "authData".
 */
public enum AuthType {
    /**
     * The strings are the keys stored under "authData"; renaming one changes what is stored.
     */
    ANONYMOUS("anonymous"),
    FACEBOOK("facebook"),
    GOOGLE("google"),
    INSTAGRAM("instagram"),
    TWITTER("twitter");

    private final String type;

    AuthType(String type) {
        this.type = type;
    }

    public String get() {
        return type;
    }
}
