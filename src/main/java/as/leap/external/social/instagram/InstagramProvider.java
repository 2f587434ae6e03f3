/*
 * Runs the Instagram OAuth authorization-code sign-in and keeps the user's token and profile in
 * one Instagram object. setContext creates that object and a Volley queue, then copies the client
 * id and secret into it; the constructor runs it only when a context is given. Methods that read
 * the object need a context first, except restoreAuthentication and getAuthData, which check for
 * null. authorize shows an OAuthDialog on a URL built from the client id, redirect URL and
 * comma-joined scopes. requestAccessToken POSTs to the token URL on the same queue. getAuthData
 * and restoreAuthentication save and reload the token and profile as JSON.
 */
package as.leap.external.social.instagram;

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

import unnamed.InstagramAccessTokenRequest;
import unnamed.InstagramAuthErrorHandler;
import unnamed.InstagramAuthFlowHandler;

public class InstagramProvider extends AuthenticationProvider {

    private static final String logTag = InstagramProvider.class.getName();

    private Context context;
    private String clientId;
    private String clientSecret;
    /**
     * Created by the first setContext and reused afterwards, so its token and profile survive a
     * context change.
     */
    private Instagram instagram;
    /**
     * Stays null until setPermissions is called; buildScope turns it into the scope query
     * parameter.
     */
    private List<String> permissions;
    private String redirectUrl;
    private RequestQueue requestQueue;

    /**
     * Scope names for setPermissions; buildScope joins them with commas.
     */
    public static final class Permissions {
        public static final String BASIC = "basic";
        public static final String COMMENTS = "comments";
        public static final String LIKES = "likes";
        public static final String RELATIONSHIPS = "relationships";
    }

    // Accessors used by the request and callback helper classes.
    public static Instagram platformOf(InstagramProvider provider) {
        // Returns null while no context has been set.
        return provider.instagram;
    }

    public static Map tokenParamsOf(InstagramProvider provider, Map params) {
        // Only the code entry of params is read; see buildTokenParams.
        return provider.buildTokenParams(params);
    }

    public static String getLogTag() {
        return logTag;
    }

    public InstagramProvider(String clientId, String clientSecret) {
        // With no context the Instagram object stays null, so setContext must run before
        // authorize, deauthorize or any token method.
        this(null, clientId, clientSecret);
    }

    public InstagramProvider(Context context, String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;

        if (context != null) {
            this.setContext(context);
        }
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    @Override
    public Platform getPlatform() {
        return this.instagram;
    }

    @Override
    public void setContext(Context context) {
        if (instagram == null) {
            instagram = new Instagram(context);
        } else {
            instagram.setContext(context);
        }

        this.context = context;
        // Each call makes a new queue and hands it to the Instagram object, replacing the one set
        // by an earlier call.
        requestQueue = Volley.newRequestQueue(context);
        instagram.setRequestQueue(requestQueue);

        // Empty values are skipped, so they do not overwrite what the object already holds.
        if (!TextUtils.isEmpty(this.clientId)) {
            instagram.setClientId(this.clientId);
        }
        if (!TextUtils.isEmpty(this.clientSecret)) {
            instagram.setClientSecret(this.clientSecret);
        }
    }

    @Override
    public void authorize(final AuthenticationProvider.AuthenticationCallback callback) {
        List<String> types = new ArrayList<String>();
        types.add("code");

        // The authorize URL is built at this moment, so permissions and the redirect URL must be
        // set before the call.
        OAuthDialog oAuthDialog = new OAuthDialog(this.context, AuthType.INSTAGRAM, types, this.getAuthorizeUrl(), this.getRedirectUrl(), new InstagramAuthFlowHandler(this, callback));
        oAuthDialog.show();
    }

    @Override
    public void deauthorize() {
        // Clearing both the token and the id makes isAuthorized false; every profile field is
        // cleared too, while the client id and secret are kept.
        instagram.setAccessToken(null);
        instagram.setBio(null);
        instagram.setFullName(null);
        instagram.setPlatformId(null);
        instagram.setProfilePicture(null);
        instagram.setUserName(null);
        instagram.setWebsite(null);
    }

    @Override
    public boolean restoreAuthentication(JSONObject authData) {
        boolean success = false;

        // With no Instagram object, meaning no context yet, nothing is restored and the result is
        // still true.
        if (instagram == null) {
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
                        // Known keys go to their own fields. bio and website are not among them,
                        // so values that getAuthData saved under those keys come back only through
                        // addInfo.
                        if ("access_token".equals(key)) {
                            instagram.setAccessToken(authData.getString("access_token"));
                        } else if ("id".equals(key)) {
                            instagram.setPlatformId(authData.getString("id"));
                        } else if ("username".equals(key)) {
                            instagram.setUserName(authData.getString("username"));
                        } else if ("full_name".equals(key)) {
                            instagram.setFullName(authData.getString("full_name"));
                        } else if ("profile_picture".equals(key)) {
                            instagram.setProfilePicture(authData.getString("profile_picture"));
                        } else {
                            instagram.addInfo(key, authData.get(key));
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

    @Override
    public AuthType getAuthType() {
        return AuthType.INSTAGRAM;
    }

    @Override
    public String getAccessToken() {
        return instagram.getAccessToken();
    }

    /**
     * Builds the form for exchanging an authorization code. Only code is taken from params and is
     * null if absent. redirect_uri matches the one in the authorize URL because both come from
     * getRedirectUrl.
     */
    private Map<String, String> buildTokenParams(Map<String, String> params) {
        Map<String, String> requestParams = new HashMap<String, String>();

        requestParams.put("code", params.get("code"));
        requestParams.put("client_id", this.instagram.getClientId());
        requestParams.put("client_secret", this.instagram.getClientSecret());
        requestParams.put("redirect_uri", this.getRedirectUrl());
        requestParams.put("grant_type", "authorization_code");

        return requestParams;
    }

    @Override
    public void requestAccessToken(Map<String, String> params, AuthenticationProvider.AuthenticationCallback callback) {
        InstagramAuthErrorHandler responseListener = new InstagramAuthErrorHandler(this, callback);
        InstagramAccessTokenRequest request = new InstagramAccessTokenRequest(this, Request.Method.POST, this.getAccessTokenUrl(null), responseListener, callback, params);
        // The tag instagram lets pending token requests be cancelled together with cancelAll.
        request.setTag("instagram");
        requestQueue.add(request);
    }

    /**
     * Joins permissions with commas after &scope=, so [basic, likes] gives "&scope=basic,likes".
     * Null adds nothing and leaves scope out of the URL; an empty list gives "&scope=" with no
     * value.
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
                    scope.append(",");
                } else {
                    first = false;
                }
                scope.append(p);
            }

            scopeStr = "&scope=" + scope.toString();
        }

        return scopeStr;
    }

    @Override
    public String getAccessTokenUrl(Map<String, String> params) {
        // The URL is fixed and params is ignored; requestAccessToken passes null.
        return "https://api.instagram.com/oauth/access_token";
    }

    @Override
    public String getAuthorizeUrl() {
        // The client id is read from the Instagram object, so it is null unless setContext copied
        // a non-empty id.
        return String.format("https://api.instagram.com/oauth/authorize/?client_id=%s&redirect_uri=%s&response_type=code%s", this.instagram.getClientId(), this.getRedirectUrl(), this.buildScope());
    }

    @Override
    public String getRedirectUrl() {
        // Only null falls back; an empty string set through setRedirectUrl is returned unchanged.
        return this.redirectUrl != null ? this.redirectUrl : "http://localhost";
    }

    @Override
    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    @Override
    public JSONObject getAuthData() {
        JSONObject authData = new JSONObject();

        // Without an Instagram object an empty object is returned.
        if (instagram != null) {
            try {
                // JSONObject.put removes the key when the value is null, so any unset field is
                // left out of the result rather than stored.
                authData.put("id", instagram.getPlatformId());
                authData.put("access_token", instagram.getAccessToken());
                authData.put("username", instagram.getUserName());
                authData.put("full_name", instagram.getFullName());
                authData.put("profile_picture", instagram.getProfilePicture());
                authData.put("bio", instagram.getBio());
                authData.put("website", instagram.getWebsite());
            } catch (JSONException e) {
                // pass
            }
        }

        return authData;
    }
}
