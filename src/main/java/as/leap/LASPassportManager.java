package as.leap;

import as.leap.callback.ConsumeCoinCallback;
import as.leap.callback.EarnCoinCallback;
import as.leap.callback.GetCallback;
import as.leap.callback.LogInCallback;
import as.leap.callback.LogOutCallback;
import as.leap.callback.SaveCallback;
import as.leap.callback.SignUpCallback;

import unnamed.ApiRequest;
import unnamed.PassportRequest;
import unnamed.PassportSaveOperationFactory;

/**
 * A util class for passport.
 * 
 */
public final class LASPassportManager {

    private LASPassportManager() {

    }

    /**
     * signup with a passport
     * 
     * @param passport
     * @param signUpCallback
     */
    public static void signUpInBackground(LASPassport passport, SignUpCallback signUpCallback) {
        // Every method here only builds a request and returns. Results and errors arrive through
        // the callback.
        new PassportRequest<>(ApiRequest.RequestType.SIGN_UP, passport).execute(signUpCallback);
    }

    /**
     * log in a passport
     * 
     * @param username
     * @param password
     * @param callback
     */
    public static void logInInBackground(String username, String password, LogInCallback<LASPassport> callback) {
        // No passport instance is needed. The callback receives the logged-in passport.
        new PassportRequest<>(ApiRequest.RequestType.LOGIN, username, password).execute(callback);
    }

    /**
     * get passport's information from the server
     * 
     * @param passport
     * @param getCallback
     */
    public static void getInfoInBackground(LASPassport passport, GetCallback<LASPassport> getCallback) {
        new PassportRequest<>(ApiRequest.RequestType.INFO, passport).execute(getCallback);
    }

    /**
     * get passport's App user's information from the server
     * 
     * @param passport
     * @param getCallback
     */
    public static void getInfoWithAppInBackground(LASPassport passport, GetCallback<LASUser> getCallback) {
        // The callback receives the linked app user, not the passport.
        new PassportRequest<>(ApiRequest.RequestType.APP_USER_INFO, passport).execute(getCallback);
    }

    /**
     * Saves the passport in a background thread.
     * 
     * @param passport the class's instance which is going to be saved
     * @param saveCallback A saveCallback that is called when the operation is complete.
     */
    public static void saveInBackground(LASPassport passport, SaveCallback saveCallback) {
        saveWithCallback(passport, saveCallback);
    }

    /**
     * Saves the passport in a background thread.
     * 
     * @param passport the class's instance which is going to be saved
     */
    public static void saveInBackground(LASPassport passport) {
        saveInBackground(passport, null);
    }

    private static <T extends LASPassport> void saveWithCallback(T passport, SaveCallback saveCallback) {
        // Saves go through the shared data manager with a passport-specific operation factory
        // instead of a PassportRequest.
        LASDataManager.saveInBackground(passport, saveCallback, new PassportSaveOperationFactory());
    }

    /**
     * earn some coin
     * 
     * @param passport the class's instance which will earn coins
     * @param amount the coins that will earn
     * @param earnCoinCallback
     */
    public static void earnCoinInBackground(LASPassport passport, int amount, EarnCoinCallback earnCoinCallback) {
        // amount is passed on as given. Nothing here checks for zero or negative values.
        new PassportRequest<>(ApiRequest.RequestType.EARN_COIN, passport, amount).execute(earnCoinCallback);
    }

    /**
     * consume some coins
     * 
     * @param passport the class's instance which will consume coins
     * @param amount the coins that will consume
     * @param ConsumeCoinCallback
     */
    public static void consumeCoinInBackground(LASPassport passport, int amount, ConsumeCoinCallback ConsumeCoinCallback) {
        // amount is passed on unchecked, the same as in earnCoinInBackground.
        new PassportRequest<>(ApiRequest.RequestType.CONSUME_COIN, passport, amount).execute(ConsumeCoinCallback);
    }

    /**
     * log out a passport in background
     * 
     * @param passport
     * @param logoutCallback
     */
    public static void logOutInBackground(LASPassport passport, LogOutCallback logoutCallback) {
        new PassportRequest<>(ApiRequest.RequestType.LOGOUT, passport).execute(logoutCallback);
    }

    /**
     * Link a passport with a user.
     * 
     * @param loginId
     * @param password
     * @param user
     * @param saveCallback
     */
    public static void linkInBackground(String loginId, String password, LASUser user, SaveCallback saveCallback) {
        // Links by login id and password rather than by a passport instance.
        new PassportRequest<>(ApiRequest.RequestType.LINK_USER, loginId, password, user).execute(saveCallback);
    }

    /**
     * Unlink passport from a user.
     * 
     * @param user the user who wants to unlink
     * @param saveCallback
     */
    public static void unlinkInBackground(LASUser user, SaveCallback saveCallback) {

        // Only the user is needed. No passport credentials are sent.
        new PassportRequest<>(ApiRequest.RequestType.UNLINK_USER, user).execute(saveCallback);
    }

}
