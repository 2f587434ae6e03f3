/*
 * Runs Facebook's authorization-code flow. authorize opens an OAuthDialog at getAuthorizeUrl and
 * waits for "code" on the redirect, and requestAccessToken exchanges a code through a Volley GET
 * to getAccessTokenUrl. The token, expiry and id live in the FacebookPlatform, which getAuthData
 * serializes and restoreAuthentication refills. setContext must run before authorize or
 * requestAccessToken, since it supplies the dialog's context and creates the request queue, and
 * both are null until then. The static hooks let helper classes read the platform and clear the
 * token on failure.
 */
package as.leap.external.social.facebook;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import as.leap.LASLog;
import as.leap.external.social.common.AuthType;
import as.leap.external.social.common.AuthenticationProvider;
import as.leap.external.social.common.OAuthDialog;
import as.leap.external.social.common.Platform;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FacebookAccessTokenRequest;
import unnamed.FacebookAuthErrorListener;
import unnamed.FacebookFlowResultHandler;

/**
 * Runs the Facebook OAuth authorization-code flow in a dialog and keeps the resulting token in a
 * FacebookPlatform.
 */
public class FacebookProvider extends AuthenticationProvider {

    private static final String logTag = FacebookProvider.class.getName();

    /**
     * The app id and secret are given both to the platform and to the OAuth URLs built here.
     */
    private final String applicationId;
    private final String secret;
    private Context context;
    private final FacebookPlatform platform;
    /**
     * Joined with commas into the scope parameter; when null, no scope is sent.
     */
    private List<String> permissions;
    private RequestQueue requestQueue;

    // Accessors and hooks used by the request and callback helper classes.
    public static FacebookPlatform platformOf(FacebookProvider provider) {
        return provider.platform;
    }

    /**
     * A missing token and a failed request both end in deauthorize, which clears the token and
     * expiry.
     */
    public static void onAccessTokenMissing(FacebookProvider provider) {
        LASLog.w(logTag, "no access token in the token reply");
        provider.deauthorize();
    }

    public static void onAuthRequestFailed(FacebookProvider provider) {
        LASLog.w(logTag, "access token request failed");
        provider.deauthorize();
    }

    public static void onMeRequestDone(FacebookProvider provider) {
        LASLog.d(logTag, "profile request done");
    }

    public FacebookProvider(String applicationId, String secret) {
        this.applicationId = applicationId;
        this.secret = secret;
        // Made at once without a context, so token-based log in and restore work before
        // setContext.
        this.platform = new FacebookPlatform(null);
        platform.setApplicationId(applicationId);
        platform.setClientSecret(secret);
    }

    @Override
    public void setContext(Context context) {
        platform.setContext(context);
        this.context = context;
        // Each call makes a new Volley queue, and the platform is given the same queue.
        requestQueue = Volley.newRequestQueue(context);
        platform.setRequestQueue(requestQueue);
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    @Override
    public Platform getPlatform() {
        return platform;
    }

    @Override
    public void authorize(AuthenticationProvider.AuthenticationCallback callback) {
        List<String> keys = new ArrayList<String>();
        // "code" is the only parameter expected back on the redirect.
        keys.add("code");
        OAuthDialog dialog = new OAuthDialog(context, AuthType.FACEBOOK, keys, getAuthorizeUrl(), getRedirectUrl(),
                new FacebookFlowResultHandler(this, callback));
        dialog.show();
    }

    @Override
    public void deauthorize() {
        // Only the token and expiry are cleared; the platform id is kept.
        platform.setAccessToken(null);
        platform.setExpires(null);
    }

    @Override
    public boolean restoreAuthentication(JSONObject authData) {
        // Null or empty authData counts as signed out: the token is cleared and true is returned.
        if (authData == null || authData.length() == 0) {
            deauthorize();
            return true;
        }
        try {
            // Each key is optional, and a missing one leaves the current value; false is returned
            // only when reading a value throws JSONException.
            if (authData.has("access_token")) {
                platform.setAccessToken(authData.getString("access_token"));
            }
            if (authData.has("id")) {
                platform.setPlatformId(authData.getString("id"));
            }
            if (authData.has("expiration_date")) {
                platform.setExpires(authData.getString("expiration_date"));
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.FACEBOOK;
    }

    @Override
    public void requestAccessToken(Map<String, String> params, AuthenticationProvider.AuthenticationCallback callback) {
        // The "facebook" tag groups these requests in the queue so that Volley's cancelAll can
        // cancel them together.
        FacebookAccessTokenRequest request = new FacebookAccessTokenRequest(this, Request.Method.GET,
                getAccessTokenUrl(params), new FacebookAuthErrorListener(this, callback), callback);
        request.setTag("facebook");
        requestQueue.add(request);
    }

    @Override
    public String getAccessTokenUrl(Map<String, String> params) {
        // Every value is passed through Uri.encode; for example, with id "123" and code "abc", the
        // URL ends
        // "...client_id=123&redirect_uri=https%3A%2F%2Fwww.facebook.com%2Fconnect%2Flogin_success.html&client_secret=...&code=abc".
        return "https://graph.facebook.com/oauth/access_token?client_id=" + Uri.encode(applicationId)
                + "&redirect_uri=" + Uri.encode(getRedirectUrl())
                + "&client_secret=" + Uri.encode(secret)
                + "&code=" + Uri.encode(params == null ? null : params.get("code"));
    }

    @Override
    public String getAuthorizeUrl() {
        // For example, the permissions ["email", "public_profile"] add
        // "&scope=email%2Cpublic_profile", since the joining comma is encoded too.
        String url = "https://www.facebook.com/dialog/oauth?client_id=" + Uri.encode(applicationId)
                + "&redirect_uri=" + Uri.encode(getRedirectUrl()) + "&response_type=code";
        if (permissions != null) {
            url += "&scope=" + Uri.encode(TextUtils.join(",", permissions));
        }
        return url;
    }

    @Override
    public String getRedirectUrl() {
        // The same fixed URL is used in both the authorize and token URLs, because OAuth requires
        // the token request's redirect_uri to match the one in the authorize request.
        return "https://www.facebook.com/connect/login_success.html";
    }

    @Override
    public JSONObject getAuthData() {
        JSONObject authData = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so any field not yet known is left
            // out of the auth data.
            authData.put("id", platform.getPlatformId());
            authData.put("access_token", platform.getAccessToken());
            authData.put("expiration_date", platform.getExpires());
        } catch (JSONException e) {
            // pass
        }
        return authData;
    }
}
