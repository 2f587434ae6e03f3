package as.leap;

import as.leap.callback.LogInCallback;
import as.leap.external.social.common.AnonymousProvider;

/**
 * Provides a set of utilities for working with anonymous users backed by AuthData.
 * Anonymous users are useful for performing actions with a user associated without requiring identity.
 */
public final class LASAnonymousUtils {

    /**
     * Assigned once by the static block below, which also registers it with LASUser when this
     * class is first loaded.
     */
    private static AnonymousProvider provider;

    static {
        // Init
        if (provider == null) {
            // The field is still null at class initialization, so this branch always runs.
            provider = new AnonymousProvider();
        }

        LASUser.registerAuthProvider(provider);
    }

    private LASAnonymousUtils() {
    }

    // Register the anonymous auth data
    static <T extends LASUser> void registerAnonymousProvider(Class<T> _class) {
        LASUser.createWithAuthData(_class, provider.getAuthType(), provider.getAuthData());
    }

    /**
     * Logs in a user with the anonymous identity.
     *
     * @param callback the callback.
     */
    public static void loginInBackground(LogInCallback<LASUser> callback) {
        LASUserManager.logInWithAuthProvider(provider.getAuthType(), callback);
    }

    /**
     * Determines whether a user is linked to an anonymous identity.
     *
     * @param user the user to check.
     * @return true if user is linked to an anonymous identity or false otherwise.
     */
    public static boolean isLinked(LASUser user) {
        // user must be non-null. The match is against the provider's auth type string.
        return user.getAuthTypes().contains(provider.getAuthType().get());
    }
}
