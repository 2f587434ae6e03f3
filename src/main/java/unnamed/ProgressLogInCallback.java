/*
 * Wraps a login callback. When login ends, the progress dialog is closed. After success, auth data
 * for the chosen type is required on the user, and then the wrapped callback runs.
 */
package unnamed;

import android.app.ProgressDialog;

import as.leap.AbstractUser;
import as.leap.LASUser;
import as.leap.callback.LogInCallback;
import as.leap.exception.LASException;
import as.leap.external.social.common.AuthType;

public final class ProgressLogInCallback extends LogInCallback{

    final ProgressDialog dialog;

    final AuthType authType;

    final LogInCallback callback;

    public ProgressLogInCallback(ProgressDialog dialog,AuthType authType,LogInCallback callback){
        this.dialog=dialog;
        this.authType=authType;
        this.callback=callback;
    }

    @Override
    public void done(AbstractUser user, LASException e) {
        // The cast assumes the user is a LASUser or null.
        LASUser u = (LASUser)user;
        this.finishLogIn(u, e);
    }

    public void finishLogIn(LASUser user, LASException e) {
        // Dismissed on both success and failure, before the wrapped callback sees the result.
        if(this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        if(e == null) {
            user.requireData(this.authType.get());
        }

        if(this.callback != null) {
            this.callback.done(user, e);
        }

    }
}
