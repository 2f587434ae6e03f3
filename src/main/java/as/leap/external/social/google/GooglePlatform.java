/*
 * Holds the Google client credentials and one user's tokens, and checks the id token against
 * Google's tokeninfo endpoint. GoogleProvider passes in the client id, secret and Volley queue,
 * and the access and id tokens arrive through their setters. getAuthInfo returns the client id and
 * secret, and isAuthorized needs both tokens. requestMe queues a GET for the id token's details on
 * the queue from setRequestQueue, so that queue must be set before it runs.
 */
package as.leap.external.social.google;

import android.content.Context;
import android.text.TextUtils;

import as.leap.external.social.common.Platform;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.GoogleTokenInfoListener;
import unnamed.GoogleTokenInfoRequest;

public class GooglePlatform extends Platform {

    /**
     * Map keys under which getAuthInfo returns the client id and client secret.
     */
    public static final String AUTH_INFO_CLIENT_ID = "clientId";
    public static final String AUTH_INFO_CLIENT_SECRET = "clientSecret";

    private String accessToken;
    private String clientId;
    private String clientSecret;
    private String idToken;
    private RequestQueue requestQueue;
    private String expires;

    public GooglePlatform(Context context) {
        super(context);
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    @Override
    public Map<String, String> getAuthInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(AUTH_INFO_CLIENT_ID, getClientId());
        params.put(AUTH_INFO_CLIENT_SECRET, getClientSecret());
        return params;
    }

    /**
     * Redeclaring the protected method in this package lets GoogleProvider, which is not a
     * subclass, call it.
     */
    @Override
    protected void setContext(Context context) {
        super.setContext(context);
    }

    /**
     * Returns the inherited map itself, so a caller's changes to it are seen here.
     */
    @Override
    public Map<String, Object> getOtherInfo() {
        return otherInfo;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Both tokens must be non-empty, so clearing either one signs the user out;
     * GoogleProvider.deauthorize clears both.
     */
    @Override
    public boolean isAuthorized() {
        return !TextUtils.isEmpty(getAccessToken()) && !TextUtils.isEmpty(getIdToken());
    }

    @Override
    public void requestMe(Platform.SignRequestCallback callback) {
        // When not authorized nothing is queued and the callback is not used.
        if (isAuthorized()) {
            // The parameter is named id_token, and the value filled in is the id token.
            String url = String.format("https://www.googleapis.com/oauth2/v1/tokeninfo?id_token=%s", getIdToken());
            GoogleTokenInfoListener responseListener = new GoogleTokenInfoListener(this, callback);
            Request<JSONObject> request = new GoogleTokenInfoRequest(this, Request.Method.GET, url, responseListener, callback);
            // Shares the tag info, so cancelAll with that tag also drops these requests.
            request.setTag("info");
            requestQueue.add(request);
        }
    }
}
