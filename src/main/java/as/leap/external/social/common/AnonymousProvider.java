/*
 * Anonymous sign-in: authorization succeeds at once, restoring always reports success, and
 * deauthorize does nothing. Each getAuthData call builds a new random UUID id, so two calls give
 * two different ids.
 */
package as.leap.external.social.common;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provider of anonymous identities: each auth data is a new random id, authorized at once.
 */
public class AnonymousProvider extends AuthenticationProvider {

    /**
     * Stub platform that reports itself authorized, has no auth info, and answers requestMe at
     * once with an empty profile and a null error.
     */
    private final Platform platform = new Platform() {
        @Override
        public Map<String, String> getAuthInfo() {
            return new HashMap<String, String>();
        }

        @Override
        public boolean isAuthorized() {
            return true;
        }

        @Override
        public void requestMe(SignRequestCallback callback) {
            callback.done(new JSONObject(), null);
        }
    };

    @Override
    public AuthType getAuthType() {
        return AuthType.ANONYMOUS;
    }

    @Override
    public JSONObject getAuthData() {
        JSONObject authData = new JSONObject();
        try {
            // A new UUID is made on every call, so a caller that needs a stable id must keep the
            // first result.
            authData.put("id", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return authData;
    }

    @Override
    public Platform getPlatform() {
        return platform;
    }

    @Override
    public void authorize(AuthenticationCallback callback) {
        // onSuccess is called right away, before authorize returns.
        callback.onSuccess();
    }

    @Override
    public void deauthorize() {
    }

    @Override
    public boolean restoreAuthentication(JSONObject authData) {
        return true;
    }
}
