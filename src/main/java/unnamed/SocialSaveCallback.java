/*
 * Bridges a social authentication result into linking that account to an existing user. Success
 * links the provider's auth data in the background, an error goes to the callback as a
 * LASException, and cancel is ignored.
 */
package unnamed;

import as.leap.LASUser;
import as.leap.LASUserManager;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;
import as.leap.external.social.common.AuthenticationProvider;

public final class SocialSaveCallback implements AuthenticationProvider.AuthenticationCallback{

    final AuthenticationProvider provider;
    final LASUser user;
    final SaveCallback callback;

    public SocialSaveCallback(AuthenticationProvider provider,LASUser user,SaveCallback callback){
        this.provider=provider;
        this.user=user;
        this.callback=callback;
    }

    @Override
    public void onSuccess() {
        if(provider.getPlatform().isAuthorized()){
            LASUserManager.linkAuthDataInBackground(user, provider.getAuthType(), provider.getAuthData(), callback);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(Throwable throwable) {
        // The callback must be non-null here, as it is called unchecked.
        callback.internalDone(null, new LASException(throwable));
    }
}
