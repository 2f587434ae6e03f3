/*
 * Runs the Google OAuth 2.0 authorization-code sign-in and keeps its result in one GooglePlatform.
 * setContext creates that platform and a Volley queue, then copies the client id and secret into
 * the platform; the constructor runs it only when a context is given. Methods that read the
 * platform need a context first, except restoreAuthentication and getAuthData, which check for
 * null. authorize shows an OAuthDialog on a URL built from the client id, redirect URL and scopes.
 * requestAccessToken POSTs to the token URL and requestIdToken queries tokeninfo, both on the same
 * queue. getAuthData and restoreAuthentication save and reload the session as JSON.
 */
package as.leap.external.social.google;

import android.content.Context;
import android.text.TextUtils;

import as.leap.external.social.common.AuthType;
import as.leap.external.social.common.AuthenticationProvider;
import as.leap.external.social.common.OAuthDialog;
import as.leap.external.social.common.Platform;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GoogleAccessTokenListener;
import unnamed.GoogleAccessTokenRequest;
import unnamed.GoogleAuthorizeCallback;
import unnamed.GoogleIdTokenListener;
import unnamed.GoogleIdTokenRequest;

public class GoogleProvider extends AuthenticationProvider {

    private static final String logTag = GoogleProvider.class.getName();

    private String clientId;
    private String clientSecret;
    private Context context;
    /**
     * Created by the first setContext and reused by later calls, so its tokens survive a context
     * change.
     */
    private GooglePlatform platform;
    /**
     * Stays null until setPermissions is called; buildScope turns it into the scope part of the
     * authorize URL.
     */
    private List<String> permissions;
    private String redirectUrl;
    private RequestQueue requestQueue;

    /**
     * OAuth 2.0 scope definitions to help specify user consent, when authorizing a client.
     */
    public static final class Permissions {
        /**
         * buildScope appends these names after the openid scope, which is always requested.
         */
        public static final String EMAIL = "email";

        public static final String PROFILE = "profile";
    }

    // Accessors used by the request and callback helper classes.
    public static GooglePlatform platformOf(GoogleProvider provider) {
        // Returns null while no context has been set.
        return provider.platform;
    }

    public static Map tokenParamsOf(GoogleProvider provider, Map params) {
        // Only the code entry of params is read; see buildTokenParams.
        return provider.buildTokenParams(params);
    }

    public static String getLogTag() {
        return logTag;
    }

    /**
     * Construct an instance with a given clientId and clientSecret.
     */
    public GoogleProvider(String clientId, String clientSecret) {
        // With no context the platform is not created, so setContext must run before authorize,
        // deauthorize or any token method.
        this(null, clientId, clientSecret);
    }

    /**
     * Construct an instance within a given context and clientId, clientSecret.
     */
    public GoogleProvider(Context context, String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;

        if (context != null) {
            this.setContext(context);
        }

    }

    /**
     * Set the context of an instance.
     */
    @Override
    public void setContext(Context context) {
        if (platform == null) {
            platform = new GooglePlatform(context);
        } else {
            platform.setContext(context);
        }

        this.context = context;
        // Each call makes a new queue and hands it to the platform, replacing the one set by an
        // earlier call.
        requestQueue = Volley.newRequestQueue(context);
        platform.setRequestQueue(requestQueue);

        // Empty values are skipped, so they do not overwrite what the platform already holds.
        if (!TextUtils.isEmpty(this.clientId)) {
            platform.setClientId(this.clientId);
        }
        if (!TextUtils.isEmpty(this.clientSecret)) {
            platform.setClientSecret(this.clientSecret);
        }
    }

    /**
     * Set the permissions.
     *
     * @param permissions Scope definitions to help specify user consent, when authorizing a client.
     */
    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Platform getPlatform() {
        return this.platform;
    }

    /**
     * Start the process to authorize credentials.
     *
     * @param callback Authentication callback.
     */
    @Override
    public void authorize(AuthenticationProvider.AuthenticationCallback callback) {
        List<String> responseTypes = new ArrayList<String>();
        responseTypes.add("code");
        // Requests the code response type, matching response_type=code in the URL. The URL is
        // built at this moment, so permissions and the redirect URL must be set before the call.
        OAuthDialog oAuthDialog = new OAuthDialog(context, AuthType.GOOGLE, responseTypes, this.getAuthorizeUrl(), this.getRedirectUrl(), new GoogleAuthorizeCallback(this, callback));
        oAuthDialog.show();
    }

    /**
     * Deauthorize credentials.
     */
    @Override
    public void deauthorize() {
        // Clearing both tokens makes isAuthorized false; the client id, secret and added info are
        // kept.
        this.platform.setAccessToken(null);
        this.platform.setIdToken(null);
    }

    /**
     * Restore credentials.
     */
    @Override
    public boolean restoreAuthentication(JSONObject authData) {
        boolean success = false;

        // With no platform, meaning no context yet, nothing is restored and the result is still
        // true.
        if (this.platform == null) {
            success = true;
        } else {
            // A null or empty object is treated as a sign-out.
            if (authData == null || authData.length() == 0) {
                this.deauthorize();
                success = true;
            } else {
                // If reading a value throws JSONException, keys applied before it stay set and
                // false is returned.
                try {
                    Iterator<String> iter = authData.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Only access_token has its own field; every other key, id included, goes
                        // through addInfo, and the id token is not among the restored values.
                        if ("access_token".equals(key)) {
                            this.platform.setAccessToken(authData.getString("access_token"));
                        } else {
                            this.platform.addInfo(key, authData.get(key));
                        }
                    }

                    success = true;
                } catch (JSONException e) {
                    // pass
                }

            }
        }

        return success;
    }

    /**
     * Return the authorization type.
     *
     * @return AuthType
     */
    @Override
    public AuthType getAuthType() {
        return AuthType.GOOGLE;
    }

    /**
     * Get access token.
     *
     * @return Access token.
     */
    @Override
    public String getAccessToken() {
        return this.platform.getAccessToken();
    }

    /**
     * Builds the form for exchanging an authorization code. Only code is taken from params and is
     * null if absent; the client id and secret come from the platform. redirect_uri matches the
     * one sent in the authorize URL because both come from getRedirectUrl.
     */
    private Map<String, String> buildTokenParams(Map<String, String> params) {
        Map<String, String> requestParams = new HashMap<String, String>();

        requestParams.put("code", params.get("code"));
        requestParams.put("client_id", this.platform.getClientId());
        requestParams.put("client_secret", this.platform.getClientSecret());
        requestParams.put("redirect_uri", this.getRedirectUrl());
        requestParams.put("grant_type", "authorization_code");

        return requestParams;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestAccessToken(Map<String, String> params, AuthenticationProvider.AuthenticationCallback callback) {
        GoogleAccessTokenListener responseListener = new GoogleAccessTokenListener(this, callback);
        GoogleAccessTokenRequest request = new GoogleAccessTokenRequest(this, Request.Method.POST, this.getAccessTokenUrl(null), responseListener, callback, params);
        // The tag google lets pending token requests be cancelled together with cancelAll.
        request.setTag("google");
        requestQueue.add(request);
    }

    /**
     * Request the token info for a given id_token.
     *
     * @param callback Authentication callback.
     */
    public void requestIdToken(String idToken, final AuthenticationProvider.AuthenticationCallback callback) {
        GoogleIdTokenListener responseListener = new GoogleIdTokenListener(this, callback);
        // Uses the same tokeninfo endpoint as GooglePlatform.requestMe, but with the tag google_id
        // and a listener bound to the authentication callback.
        String url = "https://www.googleapis.com/oauth2/v1/tokeninfo?id_token=" + idToken;
        GoogleIdTokenRequest request = new GoogleIdTokenRequest(this, Request.Method.GET, url, responseListener, callback);
        request.setTag("google_id");
        requestQueue.add(request);
    }

    /**
     * Joins permissions with single spaces and adds one leading space, since the result is
     * appended directly after openid. For [email, profile] it returns " email profile", giving
     * scope=openid email profile. Null returns an empty string, so only openid is asked for; an
     * empty list returns a lone space.
     */
    private String buildScope() {
        String scopeStr = "";

        if (this.permissions == null) {
            scopeStr = "";
        } else {
            StringBuilder scope = new StringBuilder();
            boolean first = true;

            for (String p : this.permissions) {
                if (!first) {
                    scope.append(" ");
                } else {
                    first = false;
                }
                scope.append(p);
            }

            scopeStr = " " + scope.toString();
        }

        return scopeStr;
    }

    /**
     * Get the URL used to acquire an OAuth access token.
     *
     * @param params Parameters used to request an access token.
     * @return Access token URL.
     */
    @Override
    public String getAccessTokenUrl(Map<String, String> params) {
        // The URL is fixed and params is ignored; requestAccessToken passes null.
        return "https://accounts.google.com/o/oauth2/token";
    }

    /**
     * Get the URL used to redirect to an auth dialog.
     */
    @Override
    public String getAuthorizeUrl() {
        // The client id is read from the platform, not from the field, so it is null unless
        // setContext copied a non-empty id.
        return String.format("https://accounts.google.com/o/oauth2/auth?client_id=%s&response_type=code&redirect_uri=%s&scope=openid%s", this.platform.getClientId(), this.getRedirectUrl(), this.buildScope());
    }

    /**
     * Get the redirect URL, http://localhost unless one was set.
     */
    @Override
    public String getRedirectUrl() {
        // Only null falls back; an empty string set through setRedirectUrl is returned unchanged.
        return this.redirectUrl != null ? this.redirectUrl : "http://localhost";
    }

    /**
     * Set redirect URL.
     */
    @Override
    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /**
     * Get authentication data.
     */
    @Override
    public JSONObject getAuthData() {
        JSONObject authData = new JSONObject();

        // Without a platform an empty object is returned.
        if (this.platform != null) {
            try {
                // JSONObject.put removes the key when the value is null, so an unset id or token
                // is left out rather than stored. restoreAuthentication reads the id written here
                // back through addInfo.
                authData.put("id", this.platform.getPlatformId());
                authData.put("access_token", this.platform.getAccessToken());
            } catch (JSONException e) {
                // pass
            }
        }

        return authData;
    }
}
