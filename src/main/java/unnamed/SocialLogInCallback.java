/*
 * Bridges a social authentication result into a login. Success logs in with the provider's auth
 * type and data, an error is wrapped in LASOAuthException for the callback, and a cancel does
 * nothing.
 */
package unnamed;

import as.leap.LASUserManager;
import as.leap.callback.LogInCallback;
import as.leap.exception.LASOAuthException;
import as.leap.external.social.common.AuthenticationProvider;

public final class SocialLogInCallback implements AuthenticationProvider.AuthenticationCallback {

    final AuthenticationProvider provider;

    final LogInCallback callback;

    public SocialLogInCallback(AuthenticationProvider provider,LogInCallback callback){
        this.provider=provider;
        this.callback=callback;
    }

    @Override
    public void onSuccess() {
        // If the platform is not authorized, neither the login nor the callback happens.
        if(this.provider.getPlatform().isAuthorized()) {
            LASUserManager.logInWithAuthData(provider.getAuthType(), provider.getAuthData(), callback);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(Throwable throwable) {
        callback.internalDone(null, new LASOAuthException(throwable));
    }
}
