package as.leap;

import android.app.Activity;

import as.leap.callback.LogInCallback;
import as.leap.callback.SaveCallback;
import as.leap.external.social.common.AuthType;
import as.leap.external.social.google.GooglePlatform;
import as.leap.external.social.google.GoogleProvider;

/**
 * Provides utility functions for working with {@link LASUser} linked with Google.
 */
public final class LASGoogleUtils {

    private static GooglePlatform platform;
    private static boolean initialized;
    private static GoogleProvider provider;

    private LASGoogleUtils() {
    }

    /**
     * Gets the Google platform of the current provider.
     *
     * @return Google platform, or {@code null} if no provider is set.
     */
    public static GooglePlatform getPlatform() {
        // The platform is cached after the first lookup that finds a provider.
        if (platform != null) {
            return platform;
        }

        if (getProvider() == null) {
            // No provider yet, so nothing to cache.
            return null;
        }

        platform = (GooglePlatform) getProvider().getPlatform();
        return platform;
    }

    /**
     * Gets the Google service provider.
     *
     * @return Provider of this Google service provider.
     */
    public static GoogleProvider getProvider() {
        return provider;
    }

    /**
     * Creates the Google provider and registers it with {@link LASUser}.
     *
     * @param clientId     Google client id
     * @param clientSecret Google client secret
     */
    public static void initialize(String clientId, String clientSecret) {
        // The provider must exist before registration, and initialized is set only after both
        // steps.
        provider = new GoogleProvider(clientId, clientSecret);

        LASUser.registerAuthProvider(getProvider());
        initialized = true;
    }

    /**
     * Logs in a user using Google.
     *
     * @param activity An instance of Activity that handles the callback from
     *                 Google.
     * @param callback Callback
     * @see LASUserManager#logInWithAuthProvider(AuthType, LogInCallback)
     */
    public static void logInInBackground(Activity activity, LogInCallback<LASUser> callback) {
        checkInitialized();
        // The activity is handed to the provider before the login request starts.
        getProvider().setContext(activity);
        LASUserManager.logInWithAuthProvider(getAuthType(), callback);
    }

    /**
     * Whether the user has their Google account linked to their user account.
     *
     * @param user User to check for a Google link.
     * @return <code>true</code> if the user has their Google account linked
     * to their user account; otherwise <code>false</code>.
     */
    public static boolean isLinked(LASUser user) {
        // Needs initialize() first, since the auth type comes from the provider; without it this
        // throws NullPointerException.
        return user.getAuthTypes().contains(getAuthType().get());
    }

    /**
     * Links Google to an existing {@link LASUser}.
     *
     * @param user     User to link to a Google account in background asynchronously.
     * @param activity An instance of Activity that handles the callback from
     *                 Google.
     * @param callback Callback
     * @see LASUserManager#linkAuthProviderInBackground(LASUser, AuthType, SaveCallback)
     * @see #isLinked(LASUser)
     */
    public static void linkInBackground(LASUser user, Activity activity,
                                        SaveCallback callback) {
        checkInitialized();
        // The activity is handed to the provider before the link request starts.
        getProvider().setContext(activity);
        LASUserManager.linkAuthProviderInBackground(user, getAuthType(), callback);
    }

    /**
     * Unlinks Google from an existing {@link LASUser}.
     *
     * @param user     User to unlink from Google asynchronously.
     * @param callback Callback
     * @see LASUserManager#unlinkAuthInBackground(LASUser, AuthType, SaveCallback)
     * @see #isLinked(LASUser)
     */
    public static void unlinkInBackground(LASUser user, SaveCallback callback) {
        checkInitialized();

        if (isLinked(user)) {
            LASUserManager.unlinkAuthInBackground(user, getAuthType(), callback);
        } else if (callback != null) {
            callback.internalDone(null, null);
        }
    }

    private static void checkInitialized() {
        // Login, link and unlink all throw until initialize() has run.
        if (!initialized) {
            throw new IllegalStateException("You must call LASGoogleUtils"
                    + ".initialize() before using LASGoogleUtils");
        }
    }

    private static AuthType getAuthType() {
        return getProvider().getAuthType();
    }
}
