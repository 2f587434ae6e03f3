package as.leap;

import android.app.ProgressDialog;
import android.view.Window;

import as.leap.callback.ChangePasswordCallback;
import as.leap.callback.CheckPasswordCallback;
import as.leap.callback.DeleteCallback;
import as.leap.callback.GetCallback;
import as.leap.callback.LogInCallback;
import as.leap.callback.RequestEmailVerifyCallback;
import as.leap.callback.RequestPasswordResetCallback;
import as.leap.callback.SaveCallback;
import as.leap.callback.SignUpCallback;
import as.leap.callback.ValidateUsernameCallback;
import as.leap.external.social.common.AuthType;
import as.leap.external.social.common.AuthenticationProvider;

import org.json.JSONObject;

import unnamed.ApiRequest.RequestType;
import unnamed.ChangePasswordVerifier;
import unnamed.ProgressLogInCallback;
import unnamed.SocialLinkSaveCallback;
import unnamed.SocialLogInCallback;
import unnamed.SocialSaveCallback;
import unnamed.UserRequest;
import unnamed.UserSaveOpFactory;

/**
 *
 * <p>Provides interfaces to {@link LASUser} and LAS Cloud.</p>
 * <p>It's a final class and can't be instantiated.</p>
 */
public final class LASUserManager {

  /**
   * Static methods only.
   */
  private LASUserManager() {
    super();
  }

  /**
   * signUpInBackground
   */
  public static void signUpInBackground(LASUser user, SignUpCallback callback) {
    new UserRequest(RequestType.SIGN_UP, user).execute(callback);
  }

  /**
   * 用户更新登录名时，可通过该方法向云端申请登录名验证。
   *
   * @param username 登录名
   * @param callback 验证回调
   *
   * @hide
   */
  public static void checkUsernameExistInBackground(String username, ValidateUsernameCallback callback) {
    // A throwaway user carries only the username to the request.
    LASUser user = new LASUser();
    user.setUserName(username);
    new UserRequest(RequestType.VALIDATE_USERNAME, user).execute(callback);
  }

  /**
   * 通过会话令牌登录对应的用户
   * @param sessionToken   会话令牌
   * @param callback       登录结果回调
   */
  public static void becomeInBackground(String sessionToken, LogInCallback<LASUser> callback) {
    new UserRequest(RequestType.BECOME, sessionToken).execute(callback);
  }

  /**
   * 验证老密码，在更新新密码需要输入老密码验证身份时调用
   * @param username       用户名
   * @param password       旧密码
   * @param checkPwdCallback password check callback
   */
  public static void checkPasswordInBackground(String username, String password, CheckPasswordCallback checkPwdCallback) {
    // A throwaway user carries the credentials to be checked; nothing becomes current here.
    final LASUser user = new LASUser();
    user.setUserName(username);

    user.setPassword(password);
    new UserRequest(RequestType.CHECK_PASSWORD, user).execute(checkPwdCallback);
  }

  /**
   * @hide
   * 先验证旧密码，再修改为新密码
   */
  public static void changePasswordInBackground(String username, String oldPassword, String newPassword, ChangePasswordCallback callback) {
    // The check result goes to ChangePasswordVerifier, which holds the new password and the
    // caller's callback.
    checkPasswordInBackground(username, oldPassword, new ChangePasswordVerifier(callback, newPassword));
  }

  /**
   * 向用户的绑定邮箱申请密码重置
   * @param email    绑定了邮箱的email
   * @param callback 申请邮件发送成功的回调
   */
  public static void requestPasswordResetInBackground(String email, RequestPasswordResetCallback callback) {
    // Only the email is set on this throwaway user.
    LASUser user = new LASUser();
    user.setEmail(email);
    new UserRequest(RequestType.REQUEST_PASSWORD_RESET, user).execute(callback);
  }

  /**
   * 请求重新验证邮箱形合法性
   * @param email    绑定了邮箱的email
   * @param callback 申请邮件发送成功的回调
   */
  public static void requestEmailVerifyInBackground(String email, RequestEmailVerifyCallback callback) {
    LASUser user = new LASUser();
    user.setEmail(email);
    new UserRequest(RequestType.REQUEST_EMAIL_VERIFY, user).execute(callback);
  }

  /**
   * 更新LASUser对象
   * @param obj
   */
  public static void saveInBackground(LASUser obj, SaveCallback callback) {
    saveUserInternal(obj, callback);
  }

  public static void saveInBackground(LASUser obj) {
    saveInBackground(obj, null);
  }

  private static void saveUserInternal(LASUser user, SaveCallback callback) {
    // Saves go through LASDataManager with a UserSaveOpFactory, not through UserRequest like the
    // other calls.
    LASDataManager.saveObjectInBackground(user, callback, new UserSaveOpFactory());
  }

  /**
   * fetch当前LASUser对象
   * @param obj
   */
  public static <T extends LASUser> void fetchInBackground(LASUser obj, GetCallback<T> callback) {
    new UserRequest(RequestType.FETCH, obj).execute(callback);
  }

  /**
   * 删除LASUser对象
   * @param obj LASUser对象
   */
  public static void deleteInBackground(LASUser obj, DeleteCallback callback) {
    new UserRequest(RequestType.DELETE, obj).execute(callback);
  }

  public static void deleteInBackground(LASUser obj) {
    deleteInBackground(obj, null);
  }

  /*
   * ------------------------------------------------------------------------
   *
   * log in.
   */

  /**
   * Makes a request to login a user with specified credentials. Returns an instance of the successfully logged in
   * LASUser. This will also cache the user locally so that calls to getCurrentUser will use the latest logged in user.
   *
   * @param username The username to log in with.
   * @param password The password to log in with.
   */
  public static void logInInBackground(
      String username, String password, LogInCallback<LASUser> callback) {
    // A new user object, not the current one, carries the credentials. The current user is
    // replaced only when the server reply arrives.
    LASUser user = new LASUser();
    user.setUserName(username);
    user.setPassword(password);
    logInInternal(user, callback);
  }

  /**
   * Makes a request to login a user with specified credentials. Returns an instance of the successfully logged in
   * LASUser. This will also cache the user locally so that calls to getCurrentUser will use the latest logged in user.
   *
   * @param username The username to log in with.
   * @param password The password to log in with.
   * @param clazz The Class object corresponding to the LASUser subclass to instantate and return.
   *              The Class must have a default empty constructor for this to work.
   */
  public static <T extends LASUser> void logInInBackground(
      String username, String password, Class<T> clazz, LogInCallback<T> callback) {
    LASUser user = LASObject.create(clazz);
    user.setUserName(username);
    user.setPassword(password);
    logInInternal(user, callback);
  }

  /**
   * Log in with a LASUser object.
   */
  private static <T extends LASUser> void logInInternal(LASUser user, LogInCallback<T> callback) {
    new UserRequest(RequestType.LOGIN, user).execute(callback);
  }

  /**
   * Makes a request to login a user with the specified authType and authData. Returns an instance of the successfully
   * logged in {@link as.leap.LASUser}. A progress dialog is prepared while logging in.
   *
   * @param authType The authType for the specified authData
   * @param authData The authData for the specified authType
   * @param callback The callback instance to fire when the request completes
   * @see as.leap.callback.LogInCallback
   */
  public static void logInWithAuthData(AuthType authType, JSONObject authData,
                                              LogInCallback<LASUser> callback) {
    LASUser user = LASUser.create(LASUser.class);
    // Linking a non-anonymous type on this new user drops any anonymous link.
    user.linkAuthData(authType.get(), authData);
    // The dialog is only built here and handed to ProgressLogInCallback together with the auth
    // type.
    ProgressDialog dialog = new ProgressDialog(LASConfig.getApplicationContext());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setMessage("Loading...");
    logInInternal(user, new ProgressLogInCallback(dialog, authType, callback));
  }

  /**
   * <p>Logs in a user with a given authType. Returns an instance of the successfully logged in
   * LASUser. This will also cache the user locally so that calls to LASUser.getCurrentUser will
   * use the latest logged in user.</p>
   *
   * @param authType The type of authentication will be attempting to login with
   * @param callback The callback instance to fire when the request completes
   * @hide
   */
  static void logInWithAuthProvider(AuthType authType,
                                           LogInCallback<LASUser> callback) {
    // Fails before any third-party authorization starts when no provider is registered for the
    // type.
    if (!LASUser.getAuthProviders().containsKey(authType.get())) {
      throw new IllegalArgumentException
          ("No authentication provider could be found for the provided authType");
    }

    AuthenticationProvider provider = LASUser.getAuthProviders().get(authType.get());
    // Authorization completes later; SocialLogInCallback receives its result.
    provider.authorize(new SocialLogInCallback(provider, callback));
  }

  /*
   * ------------------------------------------------------------------------
   *
   * link && unlink third library.
   */

  /**
   * <p>Unlinks the given authType from the user and saves the user.</p>
   *
   * @param authType The type of authentication to unlink
   * @hide
   */
  static void unlinkAuthInBackground(
      LASUser user, AuthType authType, SaveCallback callback) {
    // Empties the entry locally, then saves so the change reaches the server.
    user.isDataFor(authType.get());
    saveInBackground(user, callback);
  }

  static void linkAuthProviderInBackground(
      LASUser user, AuthType authType, SaveCallback callback) {

    // Same check as logInWithAuthProvider, done before authorizing.
    if (!LASUser.getAuthProviders().containsKey(authType.get())) {
      throw new IllegalArgumentException
          ("No authentication provider could be found for the provided authType");
    }

    AuthenticationProvider provider = LASUser.getAuthProviders().get(authType.get());
    provider.authorize(new SocialSaveCallback(provider, user, callback));
  }

  /**
   * Link to some other auth types. Depend on third platform OAuth.
   *
   * @param user       current user object which wants to link.
   * @param authType   auth type. {@link as.leap.external.social.common.AuthType}
   * @param authData   auth data
   * @param callback   save result callback
   */
  public static void linkAuthDataInBackground(final LASUser user, AuthType authType,
                                              JSONObject authData, SaveCallback callback) {

    // The anonymous entry is read before linkAuthData replaces it with JSON null, and is passed to
    // SocialLinkSaveCallback.
    JSONObject oldAuthData = user.getAnonymousAuthData();
    user.linkAuthData(authType.get(), authData);

    saveInBackground(user, new SocialLinkSaveCallback(user, authType, oldAuthData, callback));
  }
}
