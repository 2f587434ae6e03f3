/*
 * Holds one Instagram user's credentials, access token and profile fields, and fetches the profile
 * from the Instagram API. InstagramProvider sets the client id, secret and Volley queue, and it
 * restores or clears the profile fields. getAuthInfo reports the client id and secret.
 * isAuthorized accepts either a token or a platform id. requestMe queues its GET only when both
 * are present, on the queue from setRequestQueue, which must be set by then.
 */
package as.leap.external.social.instagram;

import android.content.Context;
import android.text.TextUtils;

import as.leap.external.social.common.Platform;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.InstagramUserListener;
import unnamed.InstagramUserRequest;

public class Instagram extends Platform {

    /**
     * Map keys under which getAuthInfo returns the client id and client secret.
     */
    public static final String AUTH_INFO_CLIENT_ID = "clientId";
    public static final String AUTH_INFO_CLIENT_SECRET = "clientSecret";

    private String accessToken;
    /**
     * Profile fields; InstagramProvider fills most of them from restored auth data and clears all
     * of them in deauthorize.
     */
    private String bio;
    private String clientId;
    private String clientSecret;
    private String fullName;
    private String profilePicture;
    private RequestQueue requestQueue;
    private String userName;
    private String website;

    /**
     * Sets no context or queue, so setContext and setRequestQueue must follow before requestMe is
     * used.
     */
    public Instagram() {
    }

    public Instagram(Context context) {
        super(context);
    }

    public void setRequestQueue(RequestQueue queue) {
        this.requestQueue = queue;
    }

    @Override
    public Map<String, String> getAuthInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(AUTH_INFO_CLIENT_ID, getClientId());
        params.put(AUTH_INFO_CLIENT_SECRET, getClientSecret());
        return params;
    }

    /**
     * Redeclaring the protected method in this package lets InstagramProvider, which is not a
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

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String username) {
        this.userName = username;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullname) {
        this.fullName = fullname;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    @Override
    public boolean isAuthorized() {
        // A platform id alone is enough, though requestMe needs both values to send a request.
        return !TextUtils.isEmpty(getAccessToken()) || !TextUtils.isEmpty(getPlatformId());
    }

    @Override
    public void requestMe(Platform.SignRequestCallback callback) {
        // For example, a restored id with no token passes isAuthorized but queues nothing here,
        // and the callback is not used.
        if (!TextUtils.isEmpty(getAccessToken()) && !TextUtils.isEmpty(getPlatformId())) {
            // Both the platform id and the access token are formatted into the URL.
            String url = String.format("https://api.instagram.com/v1/users/%s?access_token=%s", this.getPlatformId(), this.getAccessToken());
            InstagramUserListener responseListener = new InstagramUserListener(this, callback);
            Request<JSONObject> request = new InstagramUserRequest(this, Request.Method.GET, url, responseListener, callback);
            // The tag info lets cancelAll drop all pending profile requests together.
            request.setTag("info");
            this.requestQueue.add(request);
        }
    }
}
