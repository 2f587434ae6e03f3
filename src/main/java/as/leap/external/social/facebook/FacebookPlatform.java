/*
 * Holds the Facebook credentials and session for one signed-in user and fetches that user's
 * profile. A caller stores the application id, client secret and access token through the setters.
 * getAuthInfo reports the first two, and isAuthorized checks only the token. requestMe uses the
 * token to queue a Graph API /me request on the Volley queue handed in by setRequestQueue, so that
 * queue must be set before requestMe runs.
 */
package as.leap.external.social.facebook;

import android.content.Context;
import android.text.TextUtils;

import as.leap.external.social.common.Platform;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.FacebookMeListener;
import unnamed.FacebookMeRequest;

public class FacebookPlatform extends Platform {

    /**
     * Map keys under which getAuthInfo returns the application id and client secret; a value is
     * null if its setter was never called.
     */
    public static final String AUTH_INFO_APPLICATION_ID = "applicationId";
    public static final String AUTH_INFO_CLIENT_SECRET = "clientSecret";

    private String accessToken;
    private String applicationId;
    private String clientSecret;

    private String expires;

    private String name;

    private RequestQueue requestQueue;

    public FacebookPlatform(Context context) {
        super(context);
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    @Override
    public Map<String, String> getAuthInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(AUTH_INFO_APPLICATION_ID, getApplicationId());
        params.put(AUTH_INFO_CLIENT_SECRET, getClientSecret());
        return params;
    }

    /**
     * Redeclaring the protected method here lets other classes in this package call it, as well as
     * subclasses.
     */
    @Override
    protected void setContext(Context context) {
        super.setContext(context);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    /**
     * Returns the inherited map itself, so changes a caller makes to it show up in this platform.
     */
    @Override
    public Map<String, Object> getOtherInfo() {
        return otherInfo;
    }

    /**
     * A null or empty access token counts as signed out; the expires value is not consulted.
     */
    @Override
    public boolean isAuthorized() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    @Override
    public void requestMe(Platform.SignRequestCallback callback) {
        // Without a token nothing is queued and the callback is not used.
        if (isAuthorized()) {
            String url = String.format("https://graph.facebook.com/me?access_token=%s", getAccessToken());
            FacebookMeListener responseListener = new FacebookMeListener(this, callback);
            Request<JSONObject> request = new FacebookMeRequest(this, Request.Method.GET, url, responseListener, callback);
            // The tag lets all profile requests be cancelled together through the queue's
            // cancelAll.
            request.setTag("info");
            requestQueue.add(request);
        }
    }
}
