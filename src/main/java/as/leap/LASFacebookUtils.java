/*
 * Connects Facebook login to the user system through one static FacebookProvider. initialize
 * creates the provider and registers it with LASUser. The interactive login and link methods then
 * set permissions and the activity on the provider and hand its auth type to LASUserManager. The
 * token-based variants build an authData object, restore it into the provider and pass it on
 * without opening a login. getPlatform fetches the provider's platform once and keeps it in a
 * static field.
 */
package as.leap;

import android.app.Activity;

import as.leap.callback.LogInCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASExceptionHandler;
import as.leap.external.social.common.AuthType;
import as.leap.external.social.facebook.FacebookPlatform;
import as.leap.external.social.facebook.FacebookProvider;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * 快速构建Facebook用户
 * </p>
 * 
 */
public final class LASFacebookUtils {
    //框架的Facebook授权提供者
    private static FacebookProvider provider;
    // 框架的Facebook平台
    private static FacebookPlatform platform;
    // 是否已经初始化
    private static boolean initialized;

    private LASFacebookUtils() {
    }

    /**
     * 初始化
     *
     * @param applicationId 在控制台生成的应用上Settings->Auth Providers 获取你的Application
     *                      ID
     * @param facebookAppId 到http://developers.facebook.com 创建你的应用，并且在Basic
     *                      Info中获取到你的App ID
     */
    public static void initialize(String applicationId, String facebookAppId) {
        // Replaces any earlier provider. initialized is set only after registration returns, so an
        // exception there leaves the guarded methods throwing.
        provider = new FacebookProvider(applicationId, facebookAppId);
        LASUser.registerAuthProvider(getProvider());
        initialized = true;
    }

    /**
     * <p>
     * 获取Facebook平台，用于直接与Facebook交互
     * </p>
     *
     * @return Facebook platform
     */
    public static FacebookPlatform getPlatform() {
        // Returns null until initialize has run. The first call after that stores the platform,
        // and later calls return the stored one.
        if (platform != null) {
            return platform;
        } else if (getProvider() == null) {
            return null;
        } else {
            platform = (FacebookPlatform) getProvider().getPlatform();
            return platform;
        }
    }

    /**
     * <p>
     * 获取Facebook认证提供者，用于与框架关联认证
     * </p>
     *
     * @return Facebook Auth provider
     */
    public static FacebookProvider getProvider() {
        return provider;
    }

    /**
     * 与Facebook登录并且在自身的Facebook账号上获得用户权限
     *
     * @param activity
     * @param callback
     */
    public static void logInInBackground(Activity activity, final LogInCallback<LASUser> callback) {
        checkInitialized();
        // Passes null permissions, so whatever permissions the provider already holds stay in
        // place.
        logInInBackground(null, activity, callback);
    }

    /**
     * 与Facebook登录并且获得一个readPermission
     *
     * @param readPermissions readPermission
     * @param activity
     * @param callback
     */
    public static void logInInBackground(List<String> readPermissions, Activity activity,
                                         final LogInCallback<LASUser> callback) {
        checkInitialized();
        // A null or empty list keeps the previous permissions. Because the provider is static,
        // permissions set in one call carry into later ones.
        if (readPermissions != null && readPermissions.size() > 0) {
            getProvider().setPermissions(readPermissions);
        }
        getProvider().setContext(activity);
        LASUserManager.logInWithAuthProvider(getAuthType(), callback);
    }

    /**
     * 使用Facebook access token更新用户权限，一般用于已经与Facebook SDK集成，且已经登录Facebook
     * 帐号后将LAS添加至应用程序，该方法使用已经获得的权限。
     *
     * @param facebookId           Your id
     * @param accessToken          Your valid access token
     * @param accessTokenExpiresAt Your access token expiration date
     * @param callback
     */
    public static void logInInBackground(String facebookId, String accessToken, long accessTokenExpiresAt,
                                         LogInCallback<LASUser> callback) {
        // No checkInitialized call here; the provider is used directly below, so initialize must
        // already have run.
        JSONObject authData = new JSONObject();
        try {
            // The keys access_token, id and expiration_date form the auth data; each failed put is
            // rethrown with its parameter name.
            authData.put("access_token", accessToken);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("accessToken", e);
        }
        try {
            authData.put("id", facebookId);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("facebookId", e);
        }
        try {
            authData.put("expiration_date", accessTokenExpiresAt);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("expirationDate", e);
        }
        // The provider is loaded with the same data before the login request is made.
        getProvider().restoreAuthentication(authData);
        LASUserManager.logInWithAuthData(getAuthType(), authData, callback);
    }

    /**
     * 检查用户是否已经与框架关联Facebook认证
     *
     * @param user
     * @return
     */
    public static boolean isLinked(LASUser user) {
        // Checks whether the provider's auth type string is among the user's linked types; needs
        // initialize to have run.
        return user.getAuthTypes().contains(getAuthType().get());
    }

    /**
     * 关联Facebook账号
     *
     * @param user
     * @param permissions permissions
     * @param activity
     * @param callback
     */
    public static void linkInBackground(final LASUser user, List<String> permissions, Activity activity,
                                        final SaveCallback callback) {
        checkInitialized();
        if (permissions != null && permissions.size() > 0) {
            getProvider().setPermissions(permissions);
        }
        getProvider().setContext(activity);
        LASUserManager.linkAuthProviderInBackground(user, getAuthType(), callback);
    }

    /**
     * 关联Facebook账号
     *
     * @param user
     * @param activity
     * @param callback
     */
    public static void linkInBackground(final LASUser user, Activity activity, final SaveCallback callback) {
        linkInBackground(user, null, activity, callback);
    }

    /**
     * 关联Facebook授权数据到LASUser
     *
     * @param user
     * @param facebookId           Your id
     * @param accessToken          Your valid access token
     * @param accessTokenExpiresAt Your access token expiration date
     * @param callback
     */
    public static void linkInBackground(final LASUser user, String facebookId, String accessToken,
                                        long accessTokenExpiresAt, SaveCallback callback) {
        // Builds the same three-key auth data as the token-based login and restores it into the
        // provider before the link request.
        JSONObject authData = new JSONObject();
        try {
            authData.put("access_token", accessToken);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("accessToken", e);
        }
        try {
            authData.put("id", facebookId);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("facebookId", e);
        }
        try {
            authData.put("expiration_date", accessTokenExpiresAt);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("expirationDate", e);
        }
        getProvider().restoreAuthentication(authData);

        LASUserManager.linkAuthDataInBackground(user, getAuthType(), authData, callback);
    }

    /**
     * 取消Facebook与LASUser的关联
     *
     * @param user
     * @param callback
     */
    public static void unlinkInBackground(LASUser user, final SaveCallback callback) {
        checkInitialized();
        // When the user is not linked, no request is sent, and the callback, if any, completes at
        // once with two nulls.
        if (isLinked(user)) {
            LASUserManager.unlinkAuthInBackground(user, getAuthType(), callback);
        } else {
            if (callback != null) {
                callback.internalDone(null, null);
            }
        }
    }

    //////////////////////////////////////////////////////
    // //Private Methods
    //////////////////////////////////////////////////////

    private static void checkInitialized() {
        // Guards the methods that start an interactive flow or unlink; throws
        // IllegalStateException before initialize.
        if (!initialized) {
            throw new IllegalStateException("You must call LASFacebookUtils.initialize() " + "before using LASFacebookUtils");
        }
    }

    private static AuthType getAuthType() {
        // Reads the auth type from the provider, so it throws NullPointerException if called
        // before initialize.
        return getProvider().getAuthType();
    }

}
