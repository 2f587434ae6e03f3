/*
 * Builds passport account requests: register, login, user-info lookups, profile update, earning
 * and spending coins, logout, and linking or unlinking an app user. Each constructor stores only
 * the fields its type needs, then checkArgs rejects missing ones at construction, so later steps
 * can dereference them. buildUrl and getMode pick the endpoint and mode from the type, and
 * buildBody writes that type's JSON fields. addSessionHeader adds the session token of either the
 * passport or the linked user. execute picks a task by type, and handleResponse turns a zero
 * "number" reply into an update or delete failure.
 */
package unnamed;

import android.text.TextUtils;

import as.leap.LASPassport;
import as.leap.LASUser;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.LASUtils;
import as.leap.utils.Md5;
import as.leap.utils.Validator;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportRequest<T extends LASPassport> extends ApiRequest {

  /**
   * Used by register, update, info, coin and logout; its session token goes in the header whenever
   * it is authenticated.
   */
  private T           passport;
  private String      password;
  /**
   * Also sent as loginid when linking an app user, with the password beside it sent as its MD5
   * hash.
   */
  private String      loginId;//for login
  /**
   * Read only by link and unlink, for its session token.
   */
  private LASUser user;
  /**
   * Read only by earn and consume; checkCoinAmount requires a positive value, so the default 0
   * left by other constructors never passes for those types.
   */
  private int         coin;

  public PassportRequest(RequestType requestType, T passport, int coin) {
    super(requestType);
    this.passport = passport;
    this.coin = coin;
    checkArgs();
  }

  public PassportRequest(RequestType requestType, T passport) {
    super(requestType);
    this.passport = passport;
    checkArgs();
  }

  public PassportRequest(RequestType requestType, LASUser user) {
    super(requestType);
    this.user = user;
    checkArgs();
  }

  public PassportRequest(RequestType requestType, String loginId, String password) {
    super(requestType);
    this.loginId = loginId;
    this.password = password;
    checkArgs();
  }

  public PassportRequest(RequestType requestType, String loginId, String password, LASUser user) {
    super(requestType);
    this.loginId = loginId;
    this.password = password;
    this.user = user;
    checkArgs();
  }

  @Override
  String buildBody() {
    int httpMethod   = getMode();
    String bodyJsonString = null;
    //get method doesn't have body, so just return.
    if (httpMethod == 0) {
      return bodyJsonString;
    }

    JSONObject bodyJson = new JSONObject();
    // Register sends the passport's pending operations plus the password hash it already holds,
    // whereas login and link hash the plain password here.
    if (isRegister()) {
      bodyJson = passport.encodeOperations(PointerEncoder.getInstance());
      try {
        bodyJson.put("password", passport.getPasswordHash());
      } catch (JSONException e) {
        throw LASExceptionHandler.encodeJsonError("password", e);
      }
    } else if(isLogin() || isLinkAppUser()){
      try {
        bodyJson.put("loginid", loginId);
      } catch (JSONException e) {
        throw LASExceptionHandler.encodeJsonError("loginId", e);
      }
      try {
        bodyJson.put("password", Md5.encode(password));
      } catch (JSONException e) {
        throw LASExceptionHandler.encodeJsonError("password", e);
      }
    } else if (isUpdate()) {
      // Update sends only the encoded operations, with no password field.
      bodyJson = passport.encodeOperations(PointerEncoder.getInstance());
    } else if (isEarnCoin() || isConsumeCoin()) {
      try {
        // Coin requests carry just the amount, for example {"coin":5}.
        bodyJson.put("coin", coin);
      } catch (JSONException e) {
        throw LASExceptionHandler.encodeJsonError("coin", e);
      }
    }

    // Types with no branch above, such as unlink, still send an empty object "{}".
    bodyJsonString = LASUtils.getString(bodyJson);

    return bodyJsonString;
  }

  @Override
  String buildUrl() {
    String url = getBaseUrl() + "passport/";

    // Update is the only type whose path is the object id; a type with no branch gets the bare
    // passport/ path.
    if (isRegister()) {
      url += "register";
    } else if (isLogin()) {
      url += "login";
    } else if (isGetUserInfo()) {
      url += "getUserInfo";
    } else if (isUpdate()) {
      url += passport.getObjectId();
    }else if (isEarnCoin()){
      url += "earnAppCoin";
    } else if (isConsumeCoin()){
      url += "consumeAppCoin";
    } else if (isLogout()){
      url += "logout";
    } else if (isGetAppUserInfo()){
      url += "getAppUserInfo";
    } else if (isLinkAppUser()){
      url += "appUser/linkInBackground";
    } else if (isUnlinkAppUser()){
      url += "appUser/unlinkInBackground";
    }
    return url;
  }

  @Override
  void handleResponse(JSONObject responseJson) throws LASException {

    error = Validator.validate(responseJson);

    // A zero "number" with no validation error becomes an error only for update or delete; other
    // types treat it as success.
    if (responseJson.has("number") && responseJson.optInt("number") == 0 && error == null) {
      if (isUpdate()) {
        error = LASExceptionHandler.updateFailed();
      } else if (isDelete()) {
        error = LASExceptionHandler.deleteFailed();
      }
    }

    if (error == null) {
      response = responseJson;
    }

    deliver(response, error);
  }

  @Override
  Map<String, String> addSessionHeader(Map<String, String> extraHeaders) {
    // The passport token wins whenever the passport is authenticated; the user token is used only
    // for link and unlink when it is not.
    Map<String, String> headers = super.addSessionHeader(extraHeaders);
    if (null!= passport && passport.isAuthenticated()) {
      putSessionToken( headers, passport.getSessionToken() );
    } else if (isLinkAppUser() || isUnlinkAppUser()){
      // For these types, checkUserSession has already ensured that user is set and has a non-empty
      // token.
      putSessionToken( headers, user.getSessionToken() );
    }
    return headers;
  }


  @Override
  int getMode() {
    // Info, logout and app-user info use mode 0, which buildBody treats as bodiless; update uses
    // 2, and all other types use 1.
    return (isGetUserInfo()||isLogout()||isGetAppUserInfo()) ? 0 : this.isUpdate() ? 2 : 1;
  }

  /**
   * Called from each constructor, so a bad argument throws before any URL or body is built.
   */
  void checkArgs() {
    if (isRegister()) {

      checkPassport();
      checkPassword();
      checkEmail();

    } else if (isLogin()) {

      checkLoginFields();

    } else if(isGetUserInfo() || isGetAppUserInfo()){

      checkPassport();
      checkAuthenticated();

    } else if (isUpdate()) {

      checkPassport();
      checkObjectId();
      checkAuthenticated();
      // Runs during validation, so onAfterSave is called when the request is constructed, before
      // execute.
      passport.onAfterSave();

    } else if(isEarnCoin() || isConsumeCoin()) {

      checkPassport();
      checkObjectId();
      checkAuthenticated();
      checkCoinAmount();

    } else if(isLogout()){

      checkAuthenticated();

    } else if(isLinkAppUser()) {
      checkLoginFields();
      checkUserSession();
    } else if(isUnlinkAppUser()){
      checkUserSession();
    }

  }


  /**
   * Shared by login and link; only null is rejected, so an empty loginId passes.
   */
  private void checkLoginFields() {
    Validator.assertNotNull(loginId,"LoginId");
    Validator.assertNotNull(password,"Password");
  }

  private void checkUserSession() {
    Validator.assertNotNull(user,"User");
    // An empty token is reported as not authenticated rather than as a missing argument.
    if(TextUtils.isEmpty(user.getSessionToken())){
      throw LASExceptionHandler.notAuthenticated();
    }
  }

  private void checkObjectId() {
    if (TextUtils.isEmpty(passport.getObjectId())) {
      throw LASExceptionHandler.missingObjectId();
    }
  }

  private void checkCoinAmount(){
    // Zero and negative amounts get separate messages; for example, coin -3 throws the
    // negative-number message.
    if (coin == 0) {
      throw new IllegalArgumentException("Coin can not be zero.");
    }else if(coin < 0){
      throw new IllegalArgumentException("Coin can not be negative number.");
    }
  }

  private void checkAuthenticated() {
    if (!passport.isAuthenticated()) {
      throw LASExceptionHandler.notAuthenticated() ;
    }
  }

  private void checkPassport() {
    Validator.assertNotNull( passport, "Passport");
  }

  private void checkPassword() {
    // Also checks the username, so register requires username, password hash and email.
    checkUsername();
    Validator.assertNotNull( passport.getPasswordHash(), "Password" );
  }

  private void checkUsername() {
    Validator.assertNotNull( passport.getUserName(), "Username" );
  }

  private void checkEmail() {
    Validator.assertNotNull( passport.getEmail(), "Email" );
  }

  @Override
  @SuppressWarnings("unchecked")
  public void execute(LASCallback callback) {
    if (isRegister()) {
      (new UserRequestTask<T>(passport,this, (LASCallback<T>) callback)).execute();
    } else if (isLogin()){
      // Login and app-user info give their task a new empty object rather than the caller's
      // passport, while register, info and update pass the caller's passport.
      LASPassport tmpUser = new LASPassport();
      (new UserSaveTask<LASPassport>(tmpUser,this, (LASCallback<LASPassport>) callback)).execute();
    } else if (isGetUserInfo()){
      (new SaveObjectTask<T>(passport,this,(LASCallback<T>)callback)).execute();
    } else if (isGetAppUserInfo()){
      LASUser tmpUser = new LASUser();
      (new SaveObjectTask<LASUser>(tmpUser,this,(LASCallback<LASUser>)callback)).execute();
    } else if (isUpdate()) {
      // When needsSave returns false, no update task is started here.
      if(needsSave(passport, callback)){
        (new SingleSaveTask<T>(passport, this, (LASCallback<T>) callback)).execute();
      }
    } else if (isEarnCoin()){
      (new CoinCountTask(this, (LASCallback<Integer>) callback)).execute();
    } else if (isConsumeCoin()){
      (new CoinCountTask(this, (LASCallback<Integer>) callback)).execute();
    } else if (isLogout()){
      (new LogoutTask<T>(passport,this,(LASCallback<LASPassport>)callback)).execute();
    } else if (isLinkAppUser()){
      (new GenericTask<LASUser>(this, (LASCallback<LASUser>) callback)).execute();
    } else if (isUnlinkAppUser()){
      (new GenericTask<LASUser>(this, (LASCallback<LASUser>) callback)).execute();
    }
  }

}
