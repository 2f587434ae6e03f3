/*
 * Signs and sends the three Twitter OAuth 1.0a calls through a Volley queue held by
 * TwitterPlatform. authorize posts for a request token, keeps the token and its secret on this
 * instance, and opens an OAuthDialog on the authenticate page. requestAccessToken must then run on
 * the same instance, because it signs with that stored request token secret. It writes the access
 * token pair into the platform and asks the platform for the user. Any network error clears the
 * stored request token pair and passes the error to the caller's callback.
 */
package as.leap.external.social.twitter;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import as.leap.external.social.common.AuthType;
import as.leap.external.social.common.AuthenticationProvider.AuthenticationCallback;
import as.leap.external.social.common.OAuthDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import unnamed.TwitterAuthFlowHandler;
import unnamed.TwitterUserCallback;

/**
 * Runs the Twitter OAuth 1.0a flow: a request token, the authorize page in a dialog, then the
 * access token and the account's screen name and id. No public entry reaches it (there is no
 * Twitter utils class); it holds what the unnamed/Twitter* helpers call.
 */
public class TwitterProvider {

    /**
     * The same value is sent as oauth_callback and given to the dialog as its redirect address.
     */
    private static final String REDIRECT_URL = "http://localhost";

    private final Context context;
    private final TwitterPlatform platform;
    /** The request token of a flow under way. */
    private String requestToken;
    /**
     * Set from the request-token reply and used by requestAccessToken as the second half of the
     * signing key; resetState and every error listener clear it.
     */
    private String requestTokenSecret;

    /** One authorization under way: its provider and the caller's callback. */
    public static class AuthorizeFlow {
        public final TwitterProvider provider;
        /**
         * Package-private; code in other packages reaches it through getCallback.
         */
        final AuthenticationCallback callback;

        AuthorizeFlow(TwitterProvider provider, AuthenticationCallback callback) {
            this.provider = provider;
            this.callback = callback;
        }

        public static AuthenticationCallback getCallback(AuthorizeFlow flow) {
            return flow.callback;
        }
    }

    /** Loads the account after the access token arrived, for the same callback. */
    public static class UserInfoLoader extends AuthorizeFlow {
        UserInfoLoader(TwitterProvider provider, AuthenticationCallback callback) {
            super(provider, callback);
        }
    }

    /**
     * Clears the request token pair, as the error listener of both calls does.
     */
    public static void resetState(TwitterProvider provider) {
        provider.requestToken = null;
        provider.requestTokenSecret = null;
    }

    public static TwitterPlatform getPlatform(TwitterProvider provider) {
        return provider.platform;
    }

    public TwitterProvider(Context context, String consumerKey, String consumerSecret) {
        this.context = context;
        // Each provider builds and starts its own Volley request queue from the context.
        platform = new TwitterPlatform(context, Volley.newRequestQueue(context), consumerKey, consumerSecret);
    }

    public void authorize(final AuthenticationCallback callback) {
        final AuthorizeFlow flow = new AuthorizeFlow(this, callback);
        Map<String, String> params = new HashMap<String, String>();
        params.put("oauth_callback", REDIRECT_URL);
        // Request-token call: no token exists yet, so it is signed with the consumer secret alone.
        String url = signUrl("POST", "https://api.twitter.com/oauth/request_token", params,
                platform.consumerKey, platform.consumerSecret, null, null);
        platform.requestQueue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is form-encoded text such as oauth_token=a&oauth_token_secret=b; the
                // leading '?' lets Uri parse it as a query.
                Uri reply = Uri.parse("?" + response);
                requestToken = reply.getQueryParameter("oauth_token");
                requestTokenSecret = reply.getQueryParameter("oauth_token_secret");
                // Names of the redirect parameters handed to the dialog; requestAccessToken reads
                // the same two from its params map.
                List<String> keys = new ArrayList<String>();
                keys.add("oauth_token");
                keys.add("oauth_verifier");
                // The request token is percent-encoded before it goes into the authenticate
                // address.
                new OAuthDialog(context, AuthType.TWITTER, keys,
                        "https://api.twitter.com/oauth/authenticate?oauth_token=" + Uri.encode(requestToken),
                        REDIRECT_URL, new TwitterAuthFlowHandler(flow)).show();
            }
        }, errorListener(callback)));
    }

    /**
     * params must hold oauth_token and oauth_verifier. If requestTokenSecret is no longer set, the
     * signing key is only the encoded consumer secret followed by '&'.
     */
    public void requestAccessToken(Map<String, String> params, final AuthenticationCallback callback) {
        Map<String, String> signed = new HashMap<String, String>();
        // Only the verifier goes in the signed map; the token is passed on its own so that signUrl
        // adds it as oauth_token.
        signed.put("oauth_verifier", params.get("oauth_verifier"));
        String url = signUrl("POST", "https://api.twitter.com/oauth/access_token", signed, platform.consumerKey,
                platform.consumerSecret, params.get("oauth_token"), requestTokenSecret);
        platform.requestQueue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Uri reply = Uri.parse("?" + response);
                // The access token pair is stored on the platform before requestMe, so the user
                // request can be signed with it.
                platform.authToken = reply.getQueryParameter("oauth_token");
                platform.authTokenSecret = reply.getQueryParameter("oauth_token_secret");
                platform.requestMe(new TwitterUserCallback(new UserInfoLoader(TwitterProvider.this, callback)));
            }
        }, errorListener(callback)));
    }

    /**
     * Both calls share this listener, so any failure clears the request token pair before the
     * error is reported.
     */
    private Response.ErrorListener errorListener(final AuthenticationCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resetState(TwitterProvider.this);
                callback.onError(error);
            }
        };
    }

    /**
     * Adds the OAuth 1.0a parameters and their HMAC-SHA1 signature to the URL's query.
     */
    static String signUrl(String method, String url, Map<String, String> params, String consumerKey,
                          String consumerSecret, String token, String tokenSecret) {
        // The TreeMap copy sorts the parameters by name, as the OAuth base string needs, and
        // leaves the caller's map unchanged.
        Map<String, String> all = new TreeMap<String, String>(params);
        // 16 random bytes in URL-safe base64 without padding give a 22-character nonce.
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        all.put("oauth_consumer_key", consumerKey);
        all.put("oauth_nonce", Base64.encodeToString(nonce, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING));
        all.put("oauth_signature_method", "HMAC-SHA1");
        // Whole seconds, e.g. 1700000000123 ms becomes 1700000000.
        all.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        all.put("oauth_version", "1.0");
        // With no token, as in the request-token call, oauth_token is left out entirely.
        if (token != null) {
            all.put("oauth_token", token);
        }
        // Joins name=value pairs with '&', both sides percent-encoded; this one string is both
        // signed and sent.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        // Method, encoded URL and encoded parameter string joined by '&'. The parameter string is
        // therefore encoded twice.
        String base = method + "&" + encode(url) + "&" + encode(query.toString());
        // Key is consumerSecret&tokenSecret; without a token secret it keeps the trailing '&',
        // e.g. "cs&".
        String key = encode(consumerSecret) + "&" + (tokenSecret == null ? "" : encode(tokenSecret));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            // Standard base64 with NO_WRAP, so no newline; the result can contain '+', '/' and
            // '=', which is why the next line encodes it.
            String signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
            return url + "?" + query + "&oauth_signature=" + encode(signature);
        } catch (Exception e) {
            // A missing HmacSHA1 or UTF-8 reaches the caller as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Uri.encode leaves !*'() unescaped, so they are escaped by hand to give RFC 3986
     * percent-encoding. Null is encoded as the empty string.
     */
    private static String encode(String s) {
        return Uri.encode(s == null ? "" : s, null).replace("!", "%21").replace("*", "%2A")
                .replace("'", "%27").replace("(", "%28").replace(")", "%29");
    }
}
