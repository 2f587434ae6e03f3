/*
 * Completes the Facebook sign-in after the profile request: it tells the provider the request is
 * done, copies name and id from the profile onto the platform, and reports success or the request
 * error to the original request's callback.
 */
package unnamed;

import as.leap.external.social.common.Platform;
import as.leap.external.social.facebook.FacebookProvider;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookMeCallback implements Platform.SignRequestCallback{
    final FacebookAccessTokenRequest request;
    FacebookMeCallback(FacebookAccessTokenRequest request){
        this.request = request;
    }

    @Override
    public void done(JSONObject userInfo, Exception error) {
        FacebookProvider.onMeRequestDone(this.request.provider);
        // Each field is read in its own try, so a missing name still lets the id be stored, and
        // onSuccess runs even when both are absent.
        if(error==null){
            try {
               String name = userInfo.getString("name");
               FacebookProvider.platformOf(this.request.provider).setName(name);
            } catch (JSONException e) {
            	e.printStackTrace();
            }

            try {
                String id =  userInfo.getString("id");
                FacebookProvider.platformOf(this.request.provider).setPlatformId(id);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
            request.callback.onSuccess();
        }else{
            request.callback.onError(error);
        }
    }
}
