/*
 * Finishes linking a social account to a user. Success requires the auth data for the type on the
 * user, and failure restores the anonymous auth data from the stored JSON. The wrapped callback
 * then gets the result.
 */
package unnamed;

import as.leap.LASUser;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;
import as.leap.external.social.common.AuthType;

import org.json.JSONObject;

public final class SocialLinkSaveCallback extends SaveCallback{

    final LASUser user;
    final AuthType authType;
    final JSONObject object;
    final SaveCallback callback;

    public SocialLinkSaveCallback(LASUser user,AuthType authType,JSONObject object,SaveCallback callback){
        this.user=user;
        this.authType=authType;
        this.object=object;
        this.callback=callback;
    }

    @Override
    public void done(LASException e) {
        if(e==null){
            user.requireData(authType.get());
        }else{
            user.setAnonymousAuthData(object);
        }
        if(callback!=null){
            callback.done(e);
        }
    }
}
