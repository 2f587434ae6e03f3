/*
 * Holds the Twitter consumer key and secret and the user's OAuth 1.0a token pair. Other classes in
 * the package set the token fields directly. requestMe signs a verify_credentials URL through
 * TwitterProvider.signUrl and queues the request on the shared Volley queue.
 */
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

    final String consumerKey;
    final String consumerSecret;
    final RequestQueue requestQueue;
    /**
     * There is no setter; classes in the same package assign this and authTokenSecret directly.
     */
    String authToken;
    String authTokenSecret;
    private String screenName;

    TwitterPlatform(Context context, RequestQueue requestQueue, String consumerKey, String consumerSecret) {
        super(context);
        this.requestQueue = requestQueue;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    @Override
    public Map<String, String> getAuthInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("consumerKey", consumerKey);
        params.put("consumerSecret", consumerSecret);
        return params;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public boolean isAuthorized() {
        // Both parts of the token are required, and an empty string counts as missing.
        return !TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(authTokenSecret);
    }

    /**
     * Reads the signed-in account; the OAuth signature travels in the URL query.
     */
    @Override
    public void requestMe(Platform.SignRequestCallback callback) {
        // When not authorized, no request is sent and the callback is never called.
        if (isAuthorized()) {
            // The signed URL carries the OAuth signature, with no extra request parameters passed.
            String url = TwitterProvider.signUrl("GET", "https://api.twitter.com/1.1/account/verify_credentials.json",
                    new HashMap<String, String>(), consumerKey, consumerSecret, authToken, authTokenSecret);
            Request request = new TwitterSignRequest(this, Request.Method.GET, url,
                    new TwitterSignErrorListener(this, callback), callback);
            // The "info" tag lets this profile request be cancelled through the queue's cancelAll.
            request.setTag("info");
            requestQueue.add(request);
        }
    }
}
