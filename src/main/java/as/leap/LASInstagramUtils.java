/*
 * Static front end for Instagram sign-in. initialize builds an InstagramProvider from the client
 * credentials and registers it with LASUser. The log-in, link and unlink calls then hand off to
 * LASUserManager using that provider's auth type. The provider and the platform, fetched lazily,
 * live in static fields shared by all callers. initialize must be called first; the log-in, link
 * and unlink methods throw IllegalStateException otherwise.
 */
package as.leap;

import android.app.Activity;

import as.leap.callback.LogInCallback;
import as.leap.callback.SaveCallback;
import as.leap.external.social.common.AuthType;
import as.leap.external.social.instagram.Instagram;
import as.leap.external.social.instagram.InstagramProvider;

import java.util.List;

final public class LASInstagramUtils {

    private static Instagram platform;
    private static InstagramProvider provider;
    private static boolean initialized;

    private LASInstagramUtils(){}

    /**
     * The platform is taken from the provider once and cached; before initialize it returns null.
     */
    public static Instagram getPlatform(){
        if(platform != null){
            return platform;
        }else if(getProvider() == null){
            return null;
        }else{
            platform = (Instagram) getProvider().getPlatform();
            return platform;
        }
    }

    public static InstagramProvider getProvider(){
        return provider;
    }

    public static void initialize(String clientId,String clientSecret){
        provider = new InstagramProvider(clientId,clientSecret);
        LASUser.registerAuthProvider(getProvider());
        initialized = true;
    }

    public static void logInInBackground(Activity activity,LogInCallback<LASUser> callback){
        logInInBackground(activity,null,callback);
    }

    public static void logInInBackground(Activity activity,List<String> writePermissions,LogInCallback<LASUser> callback){
        ensureInitialized();
        // A null or empty list leaves the provider's current permissions unchanged.
        if(writePermissions!=null && writePermissions.size()>0){
            getProvider().setPermissions(writePermissions);
        }
        // The provider is given the current activity before each log-in or link request.
        getProvider().setContext(activity);
        LASUserManager.logInWithAuthProvider(getAuthType(), callback);
    }

    /**
     * Checks whether the user's auth types contain this provider's auth type key.
     */
    public static boolean isLinked(LASUser user){
        return user.getAuthTypes().contains(getAuthType().get());
    }

    public static void linkInBackground(LASUser user,Activity activity,SaveCallback callback){
        ensureInitialized();
        getProvider().setContext(activity);
        LASUserManager.linkAuthProviderInBackground(user,getAuthType(),callback);
    }

    public static void unlinkInBackground(LASUser user,SaveCallback callback){
        ensureInitialized();
        // When the user is not linked, no request is made and callback completes at once with two
        // null arguments; a null callback is skipped.
        if(isLinked(user)){
            LASUserManager.unlinkAuthInBackground(user, getAuthType(),callback);
        }else if(callback!=null){
            callback.internalDone(null,null);
        }
    }

    private static void ensureInitialized(){
        if(!initialized){
            throw new IllegalStateException("You must call LASInstagramUtils.initialize() before using LASInstagramUtils");
        }
    }

    private static AuthType getAuthType(){
        return getProvider().getAuthType();
    }
}
