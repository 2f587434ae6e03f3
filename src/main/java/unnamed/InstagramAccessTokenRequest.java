/*
 * Volley request for an Instagram access token. The form body comes from the provider's token
 * parameters, and the reply is parsed as JSON on Volley's worker thread. deliverResponse then
 * stores the token and user profile on the provider's platform before reporting success. Any
 * failure while reading the reply reaches the authentication callback as one generic error.
 */
package unnamed;

import as.leap.LASLog;
import as.leap.external.social.common.AuthenticationProvider;
import as.leap.external.social.instagram.InstagramProvider;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramAccessTokenRequest extends Request {
    final InstagramProvider provider;
    final AuthenticationProvider.AuthenticationCallback callback;
    /**
     * Extra form parameters that getParams hands to the provider.
     */
    final Map params;

    public InstagramAccessTokenRequest ( InstagramProvider provider, int method, String
            url, Response.ErrorListener listener, AuthenticationProvider.AuthenticationCallback
            callback, Map params ) {
        super( method, url, listener );
        this.provider = provider;
        this.callback = callback;
        this.params = params;
    }

    @Override
    protected void deliverResponse ( Object response ) {
        handleUserResponse( ( JSONObject ) response );
    }

    protected void handleUserResponse ( JSONObject response ) {
        try {
            // access_token is required. If it is absent, getString throws and the error path runs
            // before anything is stored.
            String accessToken = response.getString( "access_token" );
            InstagramProvider.platformOf( provider ).setAccessToken( accessToken );

            // A missing user object throws here, so onError runs even though the token has already
            // been set.
            JSONObject userData = response.getJSONObject( "user" );

            if ( userData != null ) {
                // optString yields an empty string for an absent field, so every setter receives a
                // non-null value.
                String platformId = userData.optString( "id" );
                String userName = userData.optString( "username" );
                String fullName = userData.optString( "full_name" );
                String profilePicture = userData.optString( "profile_picture" );
                String bio = userData.optString( "bio" );
                String website = userData.optString( "website" );

                InstagramProvider.platformOf( provider ).setPlatformId( platformId );
                InstagramProvider.platformOf( provider ).setUserName( userName );
                InstagramProvider.platformOf( provider ).setFullName( fullName );
                InstagramProvider.platformOf( provider ).setProfilePicture( profilePicture );
                InstagramProvider.platformOf( provider ).setBio( bio );
                InstagramProvider.platformOf( provider ).setWebsite( website );
            }

            // This call sits inside the try, so an exception thrown by onSuccess itself would also
            // lead to onError.
            callback.onSuccess();

        } catch ( Exception e ) {
            // The caught exception is dropped, and the callback sees only a fixed message.
            callback.onError( new Exception( "parse json error" ) );
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse ( NetworkResponse response ) {
        try {
            // Decoded with the platform default charset, without looking at response headers.
            String jsonString = new String( response.data );
            JSONObject res = new JSONObject( jsonString );
            // A null cache entry means Volley never stores this reply in its cache.
            return Response.success( res, null );
        } catch ( JSONException e ) {
            LASLog.e( InstagramProvider.getLogTag(), e );
        }
        // Reached only after invalid JSON has been logged.
        return null;
    }

    @Override
    protected Map<String, String> getParams () throws AuthFailureError {
        // The provider builds the form body from params.
        return InstagramProvider.tokenParamsOf( provider, params );
    }
}
