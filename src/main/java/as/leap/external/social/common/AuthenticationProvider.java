package as.leap.external.social.common;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * Signs a user in with an outside service and hands the result over as auth data. The OAuth
 * members have empty defaults for providers that need no OAuth flow.
 */
public abstract class AuthenticationProvider {

    /** Told how an authorization ended. */
    public interface AuthenticationCallback {
        void onSuccess();

        void onCancel();

        void onError(Throwable throwable);
    }

    public abstract AuthType getAuthType();

    public abstract JSONObject getAuthData();

    public abstract Platform getPlatform();

    public abstract void authorize(AuthenticationCallback callback);

    public abstract void deauthorize();

    public abstract boolean restoreAuthentication(JSONObject authData);

    /**
     * The defaults below do nothing or return null. The default requestAccessToken never calls its
     * callback.
     */
    public void setContext(Context context) {
    }

    public String getAccessToken() {
        return null;
    }

    public void requestAccessToken(Map<String, String> params, AuthenticationCallback callback) {
    }

    public String getAccessTokenUrl(Map<String, String> params) {
        return null;
    }

    public String getAuthorizeUrl() {
        return null;
    }

    public String getRedirectUrl() {
        return null;
    }

    public void setRedirectUrl(String redirectUrl) {
    }
}
