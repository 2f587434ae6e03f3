/*
 * Runs after a password check. A failure is passed to the change-password callback, while success
 * sends a change-password request for the current user carrying the new password.
 */
package unnamed;

import as.leap.LASUser;
import as.leap.callback.ChangePasswordCallback;
import as.leap.callback.CheckPasswordCallback;
import as.leap.exception.LASException;

public final class ChangePasswordVerifier extends CheckPasswordCallback{

    final ChangePasswordCallback callback;
    final String password;

    public ChangePasswordVerifier(ChangePasswordCallback callback,String password){
        this.callback=callback;
        this.password=password;
    }

    @Override
    public void done(LASException e) {
        if(e!=null){
            if(callback!=null){
                callback.internalDone(null, e);
            }
        }else{
            LASUser currentUser=LASUser.getCurrentUser();
            // A fresh user holding only the new password and the current user's object id keeps
            // other fields out of the request; a current user must exist, since its id is read
            // unchecked.
            LASUser targetUser=new LASUser();
            targetUser.setPassword(password);
            targetUser.setObjectId(currentUser.getObjectId());
            UserRequest userRequest=new UserRequest(
                    ApiRequest.RequestType.CHANGE_PASSWORD,targetUser);
            userRequest.execute(callback);
        }
    }
}
