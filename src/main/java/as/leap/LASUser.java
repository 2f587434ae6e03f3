package as.leap;

import android.text.TextUtils;

import as.leap.exception.LASExceptionHandler;
import as.leap.external.social.common.AuthType;
import as.leap.external.social.common.AuthenticationProvider;
import as.leap.utils.FileHandle;
import as.leap.utils.FileHandles;
import as.leap.utils.Md5;
import as.leap.utils.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ObjectEncoder;

/**
 * A user of the application: credentials, session token and linked auth data.
 * The current user is kept in a local file.
 */
@LASClassName("_User")
public class LASUser extends AbstractUser {

  /**
   * The cached current user. It is null until it is read from the "currentUser" file or set by
   * login, sign-up or createWithAuthData, and logOut and clearCurrentUser clear it.
   */
  private static LASUser currentUser;
  private static boolean automaticEnabled;
  private static final Map<String, AuthenticationProvider> authProviders = new HashMap<String, AuthenticationProvider>();
  /**
   * Set once the local file has been read, so later lookups skip the file even when no user came
   * from it. clearCurrentUser and createWithAuthData reset it.
   */
  private static boolean currentLoaded = false;
  /**
   * Keys that isReservedKey treats as reserved, in addition to the parent's list.
   */
  private static final List<String> reservedUserKeys = new ArrayList<String>(Arrays.asList(
      "sessionToken", "isNew", "password", "passport", "emailVerified", "coin", "masterKey", "installationIds"
  ));

  /**
   * credentialsChanged records password and auth-data changes that the parent's field tracking
   * does not see, and isDirtyDeep reports it.
   */
  private boolean credentialsChanged, newUser, linked;
  private Boolean emailVerified;
  private String password, sessionToken, passwordMd5, passport;
  private long coin;

  private JSONObject authData = new JSONObject();
  private boolean loggedIn = false;
  private Set<String> authTypes = new HashSet<String>();

  public LASUser() {
    super();
  }

  /**
   * The flag only controls anonymous auto-creation. Passing false returns the current user without
   * creating one.
   */
  static LASUser getACLInternal(boolean check) {
    return resolveCurrentUser(null, check);
  }

  /**
   * Gets the object id of the currently logged in LASUser.
   *
   * @return The object id of the current user, or null if there is none.
   */
  public synchronized static String currentUserObjectId() {
    LASUser acl = getACLInternal(false);
    return acl == null ? null : acl.getObjectId();
  }

  /**
   * Makes the new user current right away without writing the local file. The auth data counts as
   * linked until persistCurrentUser clears that.
   */
  static synchronized <T extends LASUser> LASUser createWithAuthData(
      Class<T> subclass, AuthType authType, JSONObject authData) {

    // A null subclass falls back to plain LASUser.
    LASUser user = (subclass == null) ? create(LASUser.class) : create(subclass);
    user.loggedIn = true;
    user.linked = true;
    try {
      user.authData.put(authType.get(), authData);
      user.authTypes.add(authType.get());
    } catch (JSONException e) {
      throw LASExceptionHandler.encodeJsonError("authData", e);
    }

    currentUser = user;
    currentLoaded = false;

    return user;
  }

  /**
   * check user from the serialized data in local.
   *
   * @param subclass nullable class figures out the type.
   * @param autoCreate true if auto create an anonymous when necessary.
   * @return the valid LASUser subclass object.
   */
  private synchronized static <T extends LASUser> LASUser resolveCurrentUser(
      Class<T> subclass, boolean autoCreate) {

    // Fails before any file access if the SDK has not been initialized.
    LASConfig.checkInitialized();

    if (currentUser != null) {
      return currentUser;
    } else {

      // The file was already read and gave no user. The anonymous provider is registered only when
      // autoCreate is requested.
      if (currentLoaded) {
        if (isAutomaticUserEnabled() && autoCreate) {
          LASAnonymousUtils.registerAnonymousProvider(subclass);
        }
        return currentUser;
      }

      // load from local
      currentLoaded = true;

      // currentLoaded is set before reading, so a missing, empty or unreadable file is not read
      // again on later calls.
      FileHandle file = FileHandles
          .absolute(LASConfig.getInternalDir(), "currentUser");

      if (file.exist()) {
        JSONObject content = file.tryReadJSONObject();
        // An unreadable or empty JSON file is treated the same as a missing one.
        if (content != null && content.length() > 0) {

          // The restored user counts as logged in without any server round trip.
          LASUser user = subclass != null ? create(subclass) : create(LASUser.class);
          user.replaceFromJson(content);
          user.loggedIn = true;
          currentUser = user;

        } else if (isAutomaticUserEnabled() && autoCreate) {
          // auto create an anonymous user.
          LASAnonymousUtils.registerAnonymousProvider(subclass);
        }
      } else if (isAutomaticUserEnabled() && autoCreate) {
        LASAnonymousUtils.registerAnonymousProvider(subclass);
      }

      return currentUser;
    }

  }

  /**
   * Gets the currently logged in LASUser with a valid session from local.
   *
   * @return A LASUser that is the currently logged in user. If there is none, returns null.
   */
  public static LASUser getCurrentUser() {
    return resolveCurrentUser(null, true);
  }

  /**
   * Gets the currently logged in LASUser as the given subclass. You should only use this method
   * if you are using a custom LASUser subclass, otherwise you can use {@link #getCurrentUser()}.
   *
   * @param subclass The Class object corresponding to the custom LASUser subclass of the user that
   * is currently logged in.
   * @return A LASUser that is the currently logged in user, cast to the given class. If there is no
   * current user, returns null.
   */
  public static <T extends LASUser> T getCurrentUser(Class<T> subclass) {
    return (T) resolveCurrentUser(subclass, true);
  }

  /**
   * Gets the session token of the currently logged in LASUser.
   *
   * @return The currently logged in LASUser session token, or null if there is none.
   */
  public synchronized static String getCurrentSessionToken() {
    return getACLInternal(false) == null ? null : getACLInternal(false).getSessionToken();
  }

  /**
   * Register an authentication provider and restore its authentication for the current user.
   */
  static void registerAuthProvider(AuthenticationProvider provider) {
    // Registering again for the same auth type replaces the earlier provider.
    authProviders.put(provider.getAuthType().get(), provider);
    // A logged-in current user gets its stored auth restored at once. If the provider cannot
    // restore it, requireData empties that auth type.
    if (getACLInternal(false) != null) {
      getACLInternal(false).requireData(provider.getAuthType().get());
    }
  }

  /**
   * Get the map of the registered AuthenticationProvider.
   *
   * @return The map of the AuthenticationProvider.
   */
  static Map<String, AuthenticationProvider> getAuthProviders() {
    // A read-only view; providers are added only through registerAuthProvider.
    return Collections.unmodifiableMap(authProviders);
  }

  /**
   * Log out the current logged in user, then the current user object is null after.
   */
  public synchronized static void logOut() {
    LASConfig.checkInitialized();

    // Linked providers are deauthorized before the session is dropped. Types with no registered
    // provider are skipped.
    if (currentUser != null) {
      if (currentUser.authTypes.size() > 0) {
        for (String authType : currentUser.authTypes) {
          currentUser.unlinkAuthProvider(authType);
        }
      }
      currentUser.loggedIn = false;
      currentUser.sessionToken = null;
      currentUser.newUser = false;
    }
    // The file is deleted even when no user was cached, so a stale file cannot be reloaded.
    currentUser = null;
    FileHandles.absolute(LASConfig.getInternalDir(), "currentUser")
               .delete();
  }

  /**
   * Enables automatic creation of anonymous users when there is no current user.
   */
  public static void enableAutomaticUser() {
    automaticEnabled = true;
  }

  /**
   * Check whether automatic user is enabled. {@link #enableAutomaticUser()}.
   *
   * @return true if enable automatically, other wise false.
   */
  static boolean isAutomaticUserEnabled() {
    return automaticEnabled;
  }

  /**
   * Creates a generic query for the {@link LASUser} class.
   *
   * @return The generic query for the class.
   */
  public static LASQuery<LASUser> getQuery() {
    return LASQuery.getQuery(LASUser.class);
  }

  static void clearCurrentUser() {
    currentUser = null;
    currentLoaded = false;
  }

  void persistCurrentUser() {

    // Locks on the class, like the static synchronized methods, so currentUser and the file change
    // together.
    synchronized (LASUser.class) {

      credentialsChanged = false;

      // A user that has never been saved cannot become the current user.
      if (this.isTransient()) {
        throw new IllegalStateException(
            "Cannot save a LASUser until it has been signed up. Call signUp first.");
      }

      // logOut deauthorizes the previous user's providers and deletes its file before this user
      // takes its place.
      if (!isLoggedIn()) {
        LASUser.logOut();
      }

      currentUser = this;
      loggedIn = true;
      // After persisting, isAuthenticated no longer relies on the linked flag, only on the session
      // token.
      linked = false;

      // write
      super.saveJsonToFile("currentUser");
    }
  }

  /**
   * Only providers that are both registered and linked to this user are deauthorized.
   */
  private void unlinkAuthProvider(String authType) {

    // only concern about supported providers
    if (authProviders.containsKey(authType) && authTypes.contains(authType)) {
      AuthenticationProvider provider = authProviders.get(authType);
      deauthorizeProvider(provider);
    }
  }

  private void deauthorizeProvider(AuthenticationProvider provider) {
    provider.deauthorize();
  }

  /**
   * Determine whether a user is authenticated or not
   *
   * @return true if auth data is linked, or if the user has a session token and is the current user.
   * false otherwise.
   */
  public boolean isAuthenticated() {
    // A separately loaded copy with the same object id as the current user also counts as
    // authenticated, provided it holds a session token.
    LASUser current = getACLInternal(false);
    return isAuthDataLinked() || (sessionToken != null && current != null && getObjectId() != null && getObjectId().equals(current.getObjectId()));
  }

  /**
   * Is auth data linked before any operation.
   *
   * @return boolean indicate whether auth data login.
   */
  public boolean isAuthDataLinked() {
    return linked;
  }

  /**
   * The username can not be deleted.
   * See{@link #put(String, Object)}
   */
  @Override
  public void delete(String key) {
    // The username can be changed through put but never removed.
    if ("username".equals(key)) {
      throw LASExceptionHandler.removeUserName();
    }
    super.delete(key);
  }

  /**
   * Putting a username unlinks the anonymous auth data.
   */
  @Override
  public void put(String key, Object value) {
    // Setting a username turns an anonymous user into a regular one. unlinkAnonymous marks the
    // anonymous entry as JSON null.
    if ("username".equals(key)) {
      unlinkAnonymous();
    }
    super.put(key, value);
  }

  JSONObject getAnonymousAuthData() {
    return authData.optJSONObject(AuthType.ANONYMOUS.get());
  }

  void linkAuthData(String authType, JSONObject authDataItem) {
    // Linking any non-anonymous type drops the anonymous link first.
    if (!authType.equals(AuthType.ANONYMOUS.get())) {
      this.unlinkAnonymous();
    }
    authTypes.add(authType);
    try {
      authData.put(authType, authDataItem);
    } catch (JSONException e) {
      throw LASExceptionHandler.encodeJsonError("authData", e);
    }
    credentialsChanged = true;
  }

  /**
   * Replaces the entry with an empty object instead of removing it, so the emptied entry is still
   * encoded. credentialsChanged makes the user count as dirty.
   */
  void isDataFor(String authType) {
    authTypes.remove(authType);
    try {
      authData.put(authType, new JSONObject());
    } catch (JSONException e) {
      throw LASExceptionHandler.encodeJsonError("authData", e);
    }
    credentialsChanged = true;
  }

  /**
   * Does nothing for logged-out users or unregistered types. If the provider cannot restore from
   * the stored entry, that type is emptied.
   */
  public void requireData(String authType) {
    if (this.isLoggedIn() && authProviders.containsKey(authType)) {
      AuthenticationProvider provider = authProviders.get(authType);
      if (!provider.restoreAuthentication(authData.optJSONObject(provider.getAuthType().get()))) {
        this.isDataFor(authType);
      }
    }
  }

  /**
   * Stores JSON null instead of removing the key. encodeOperations uses that null to add the
   * password, and removeNullAuthData drops it after the server replies.
   */
  private void unlinkAnonymous() {

    if (LASAnonymousUtils.isLinked(this)) {

      authTypes.remove(AuthType.ANONYMOUS.get());

      try {
        authData.put(AuthType.ANONYMOUS.get(), JSONObject.NULL);
      } catch (JSONException e) {
        throw LASExceptionHandler.encodeJsonError("authData", e);
      }
    }
  }

  /**
   * Null input is ignored.
   */
  public void setAnonymousAuthData(JSONObject authData) {
    if (authData != null) {
      authTypes.add(AuthType.ANONYMOUS.get());
      try {
        this.authData.put(AuthType.ANONYMOUS.get(), authData);
      } catch (JSONException e) {
        throw LASExceptionHandler.encodeJsonError("authData", e);
      }
    }
  }

  public Set<String> getAuthTypes() {
    return authTypes;
  }

  @Override
  JSONObject encodeAll(ObjectEncoder encoder) {
    JSONObject json = super.encodeAll(encoder);
    try {
      if (!TextUtils.isEmpty(sessionToken)) {
        json.put("sessionToken", sessionToken);
      }
    } catch (JSONException e) {
      throw LASExceptionHandler.encodeJsonError("sessionToken", e);
    }
    try {
      if (!TextUtils.isEmpty(passport)) {
        json.put("passport", passport);
      }
    } catch (JSONException e) {
      throw LASExceptionHandler.encodeJsonError("passport", e);
    }

    try {
      if (coin != 0) {
        json.put("coin", coin);
      }
    } catch (JSONException e) {
      throw LASExceptionHandler.encodeJsonError("coin", e);
    }

    try {
      if (emailVerified != null) {
        json.put("emailVerified", emailVerified);
      }
    } catch (JSONException e) {
      throw LASExceptionHandler.encodeJsonError("emailVerified", e);
    }
    try {
      if (authData.length() > 0) {
        json.put("authData", authData);
      }
    } catch (JSONException e) {
      throw LASExceptionHandler.encodeJsonError("authData", e);
    }
    return json;
  }

  @Override
  public JSONObject encodeOperations(ObjectEncoder encoder) {
    JSONObject json = super.encodeOperations(encoder);

    try {
      if (authData.length() > 0) {
        json.put("authData", authData);
      }
    } catch (JSONException e) {
      throw LASExceptionHandler.encodeJsonError("authData", e);
    }

    // An anonymous entry set to JSON null means an anonymous user is being converted. The request
    // must then carry the password, which is checked with Validator.assertNotNull first.
    if (authData.has(AuthType.ANONYMOUS.get())) {
      try {
        if (authData.get(AuthType.ANONYMOUS.get())
                    .equals(JSONObject.NULL)) {
          Validator.assertNotNull(password, "Password", false);
          json.put("password", getPasswordHash());
        }
      } catch (JSONException e) {
        throw LASExceptionHandler.encodeJsonError("authData", e);
      }
    }
    return json;
  }

  @Override
  void applyJsonFields(JSONObject json, boolean completeData) {

    if (json.has("sessionToken")) {
      try {
        sessionToken = json.getString("sessionToken");
        json.remove("sessionToken");
      } catch (JSONException e) {
        throw LASExceptionHandler.parseJsonError(e);
      }
    }

    if (json.has("authData")) {
      try {
        JSONObject authData = json.getJSONObject("authData");
        Iterator<String> it = authData.keys();
        while (it.hasNext()) {
          String authType = it.next();
          // JSON null entries are copied too, marking a server-side unlink until
          // removeNullAuthData runs. Only non-null entries are added to authTypes. Keys absent
          // from json keep their old values.
          this.authData.put(authType, authData.get(authType));
          if (!authData.isNull(authType)) {
            authTypes.add(authType);
          }
        }

        json.remove("authData");
      } catch (JSONException e) {
        throw LASExceptionHandler.parseJsonError(e);
      }
    }

    if (json.has("isNew")) {
      try {
        newUser = json.getBoolean("isNew");
        json.remove("isNew");
      } catch (JSONException e) {
        throw LASExceptionHandler.parseJsonError(e);
      }
    }

    if (json.has("passport")) {
      try {
        passport = json.getString("passport");
        json.remove("passport");
      } catch (JSONException e) {
        throw LASExceptionHandler.parseJsonError(e);
      }
    }

    if (json.has("coin")) {
      try {
        coin = json.getLong("coin");
        json.remove("coin");
      } catch (JSONException e) {
        throw LASExceptionHandler.parseJsonError(e);
      }
    }

    if (json.has("emailVerified")) {
      try {
        emailVerified = json.getBoolean("emailVerified");
        json.remove("emailVerified");
      } catch (JSONException e) {
        throw LASExceptionHandler.parseJsonError(e);
      }
    }

    super.applyJsonFields(json, completeData);
  }

  public boolean isNew() {
    return newUser;
  }

  public Boolean isEmailVerified() {
    return emailVerified;
  }

  public boolean isLoggedIn() {
    return loggedIn;
  }

  public String getUserName() {
    return getString("username");
  }

  public void setUserName(String username) {
    put("username", username);
  }

  @Override
  public void setPassword(String password) {
    this.password = password;
    passwordMd5 = null;
    credentialsChanged = true;
  }

  @Override
  public String getCryptoPassword() {
    return password;
  }

  @Override
  public String getPasswordHash() {
    // computed lazily from the password
    if (passwordMd5 == null && password != null) {
      passwordMd5 = Md5.encode(password);
    }
    return passwordMd5;
  }

  @Override
  public boolean isDirtyDeep(boolean checkSave) {
    return credentialsChanged || super.isDirtyDeep(checkSave);
  }

  public String getEmail() {
    return getString("email");
  }

  public void setEmail(String email) {
    this.put("email", email);
  }

  public String getSessionToken() {
    return sessionToken;
  }

  public void setSessionToken(String sessionToken) {
    this.sessionToken = sessionToken;
  }

  public long getCoin() {
    return coin;
  }

  public String getPassportId() {
    return passport;
  }

  @Override
  public void onAfterSave() {
    // Rejects a save result for a user that is neither linked nor the current user with a session
    // token.
    if (!isAuthenticated()) {
      throw new IllegalStateException("Cannot save a LASUser that is not authenticated.");
    }
  }

  /**
   * Only for logged-in users. Drops auth types that are JSON null and deauthorizes their
   * registered providers.
   */
  private void removeNullAuthData() {
    if (isLoggedIn()) {
      Iterator<String> it = authData.keys();
      while (it.hasNext()) {
        String authType = it.next();
        if (authData.isNull(authType)) {
          it.remove();
          authTypes.remove(authType);
          if (authProviders.containsKey(authType)) {
            authProviders
                .get(authType)
                .deauthorize();
          }
        }
      }
    }
  }

  /**
   * intercept to deal with the server returning data
   */
  @Override
  public void applyServerData(JSONObject data) {
    // The server data is applied first so its null auth entries can be removed before the user is
    // written to the file.
    super.applyServerData(data);
    removeNullAuthData();
    if (isLoggedIn()) {
      persistCurrentUser();
    }
  }

  /**
   * intercept to deal with sign up.
   */
  @Override
  public void parseFromJson(JSONObject json) {
    // On sign-up the new user becomes current and is written to the file. credentialsChanged is cleared
    // because password and auth data were just sent.
    super.replaceFromJson(json);
    newUser = true;
    credentialsChanged = false;
    persistCurrentUser();
  }

  /**
   * intercept to deal with logged in.
   */
  @Override
  public void mergeFromJson(JSONObject json) {
    // Marked current and logged in before applyServerData, so that call persists the file.
    currentUser = this;
    loggedIn = true;
    applyServerData(json);
    credentialsChanged = false;
    // The username was just used to log in, so it is no longer kept as a pending change.
    discardPendingField("username");
  }

  @Override
  public void getDirtyChildren(boolean saveChildren) {}

  @Override
  public void handleClear(boolean clear) {}

  @Override
  boolean shouldUseDefaultACL() {
    return false;
  }

  @Override
  List<String> getReservedKeys() {
    return reservedUserKeys;
  }

  @Override
  boolean isReservedKey(String key) {
    return getReservedKeys().contains(key) || super.isReservedKey(key);
  }

  /**
   * Returns null when no masterKey is stored. Otherwise the server value goes through LASCryptor.
   */
  public String getMasterKey() {
    String localHeadMasterKey = null;

    if (has("masterKey")) {
      String serverMasterKey = getString("masterKey");
      localHeadMasterKey = LASCryptor.INSTANCE.restoreMasterKeyFromLocalFile(serverMasterKey);
    }

    return localHeadMasterKey;
  }

}
