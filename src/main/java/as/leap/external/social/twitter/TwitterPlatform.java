package as.leap.external.social.twitter;

import android.content.Context;
import android.text.TextUtils;

import as.leap.external.social.common.Platform;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.HashMap;
import java.util.Map;

import unnamed.TwitterSignErrorListener;
import unnamed.TwitterSignRequest;

/**
 * Platform holding the Twitter consumer credentials and the user's OAuth 1.0a token.
 */
public class TwitterPlatform extends Platform {

    public static final String AUTH_INFO_CONSUMER_KEY = "consumerKey";
    public static final String AUTH_INFO_CONSUMER_SECRET = "consumerSecret";

    private String consumerKey;
    private String consumerSecret;
    private String authToken;
    private String authTokenSecret;
    private String screenName;
    private RequestQueue requestQueue;

    public TwitterPlatform(Context context) {
        super(context);
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    @Override
    protected void setContext(Context context) {
        super.setContext(context);
    }

    @Override
    public Map<String, String> getAuthInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(AUTH_INFO_CONSUMER_KEY, consumerKey);
        params.put(AUTH_INFO_CONSUMER_SECRET, consumerSecret);
        return params;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthTokenSecret() {
        return authTokenSecret;
    }

    public void setAuthTokenSecret(String authTokenSecret) {
        this.authTokenSecret = authTokenSecret;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public boolean isAuthorized() {
        return !TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(authTokenSecret);
    }

    /**
     * Reads the signed-in account; the OAuth signature travels in the URL query.
     */
    @Override
    public void requestMe(Platform.SignRequestCallback callback) {
        if (isAuthorized()) {
            String url = TwitterProvider.signUrl("GET", "https://api.twitter.com/1.1/account/verify_credentials.json",
                    new HashMap<String, String>(), consumerKey, consumerSecret, authToken, authTokenSecret);
            Request request = new TwitterSignRequest(this, Request.Method.GET, url,
                    new TwitterSignErrorListener(this, callback), callback);
            request.setTag("info");
            requestQueue.add(request);
        }
    }
}
