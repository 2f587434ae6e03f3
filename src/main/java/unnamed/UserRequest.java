/*
 * Describes one user-account API call and supplies what the request layer needs for it: HTTP
 * method, URL, JSON body and session header, each chosen from the request type inherited from
 * ApiRequest. Arguments are checked in the constructor, so a bad request throws before anything is
 * sent. execute picks a task class by type, and handleResponse turns the server reply into a
 * response or an error passed to deliver. Most types work on the wrapped LASUser, while session
 * login uses only the stored session token.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import as.leap.LASCryptor;
import as.leap.LASInstallation;
import as.leap.LASLog;
import as.leap.LASObject;
import as.leap.LASUser;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import org.cryptonode.jncryptor.CryptorException;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRequest extends ApiRequest {

    private static final String TAG = UserRequest.class.getName();

    /**
     * Set by the first constructor; stays null when the request is built from a session token.
     */
    private LASUser user;
    /**
     * Set only by the second constructor and read for session login.
     */
    private String sessionToken;

    public UserRequest(RequestType type, LASUser user){
        super(type);
        this.user = user;
        validateArguments();
    }

    public UserRequest(RequestType type, String sessionToken){
        super(type);
        this.sessionToken = sessionToken;
        validateArguments();
    }

    /**
     * Returns null when no body is sent; otherwise the type decides the fields. A login without
     * auth types is a GET per getMode, so it sends no body here and its credentials travel in the
     * query built by buildUrl instead.
     */
    @Override
    String buildBody() {
        JSONObject jsonObject = new JSONObject();
        // mode 3 (DELETE) and mode 0 (GET) send no body
        if (getMode() != 3 && getMode() != 0) {
            if (isEmailRequest()) {
                try {
                    jsonObject.put("email", this.user.getEmail());
                } catch (JSONException e) {
                    throw LASExceptionHandler.encodeJsonError("email", e);
                }
            } else {
                if (isSignUp()) {
                    // sign up
                    jsonObject = user.encodeOperations(PointerEncoder.getInstance());
                    try {
                        // The key must be created from the crypto password before the next line
                        // reads it back as Base64.
                        LASCryptor.INSTANCE.createMasterKey(user.getCryptoPassword());
                        jsonObject.put("masterKey", LASCryptor.INSTANCE.getSecretBase64MasterKey());
                    } catch (CryptorException e) {
                        throw new RuntimeException(e);
                    } catch (JSONException e) {
                        throw LASExceptionHandler.encodeJsonError("masterKey", e);
                    }

                    try {
                        jsonObject.put("password", this.user.getPasswordHash());
                    } catch (JSONException e) {
                        throw LASExceptionHandler.encodeJsonError("password", e);
                    }
                    // installationIds always holds exactly one entry, the id returned by
                    // LASInstallation.refreshContainers.
                    JSONArray installationIds = new JSONArray();
                    installationIds.put(LASInstallation.refreshContainers());

                    try {
                        jsonObject.put("installationIds", installationIds);
                    } catch (JSONException e) {
                        throw LASExceptionHandler.encodeJsonError("installationIds", e);
                    }
                } else if (isLogin()) {
                    jsonObject = user.encodeOperations(PointerEncoder.getInstance());
                    JSONArray installationIds = new JSONArray();
                    installationIds.put(LASInstallation.refreshContainers());

                    try {
                        jsonObject.put("installationIds", installationIds);
                    } catch (JSONException e) {
                        throw LASExceptionHandler.encodeJsonError("installationIds", e);
                    }
                } else if (isCheckPassword()) {
                    // check password
                    try {
                        jsonObject.put("username", this.user.getUserName());
                    } catch (JSONException e) {
                        throw LASExceptionHandler.encodeJsonError("username", e);
                    }

                    try {
                        jsonObject.put("password", this.user.getPasswordHash());
                    } catch (JSONException e) {
                        throw LASExceptionHandler.encodeJsonError("password", e);
                    }
                } else if (isValidateUsername()) {
                    // validate username
                    try {
                        jsonObject.put("username", this.user.getUserName());
                    } catch (JSONException e) {
                        throw LASExceptionHandler.encodeJsonError("username", e);
                    }
                } else if (isChangePassword()) {
                    // change password
                    if (!LASCryptor.INSTANCE.isInitialized()) {
                        LASUser currentUser = LASUser.getCurrentUser();
                        if (currentUser != null) {
                            String crypto = currentUser.getMasterKey();
                            if (crypto != null) {
                                LASCryptor.INSTANCE.setMasterKey(crypto);
                            }
                        }
                    }

                    try {
                        LASCryptor.INSTANCE.reEncryptMasterKey(this.user.getCryptoPassword());
                    } catch (CryptorException e) {
                        throw new RuntimeException(e);
                    }

                    // Read only after the re-encryption above, so the body carries the key as
                    // re-encrypted there.
                    String masterKey = LASCryptor.INSTANCE.getSecretBase64MasterKey();

                    try {
                        jsonObject.put("masterKey", masterKey);
                    } catch (JSONException e) {
                        throw LASExceptionHandler.encodeJsonError("masterKey", e);
                    }

                    try {
                        jsonObject.put("password", this.user.getPasswordHash());
                    } catch (JSONException e) {
                        throw LASExceptionHandler.encodeJsonError("password", e);
                    }

                } else {
                    // Any other body-bearing type, such as an update, sends just the encoded
                    // operations.
                    jsonObject = user.encodeOperations(PointerEncoder.getInstance());
                }
            }

            return LASUtils.getString(jsonObject);
        }
        return null;
    }

    @Override
    String buildUrl() {
        String url = getBaseUrl();
        if (isLogin()) {
            if (this.user.getAuthTypes().isEmpty()) {
                url += "login";

                String installationId = LASInstallation.refreshContainers();

                String params = "username=" + Uri.encode(this.user.getUserName()) +
                        "&password=" + Uri.encode(this.user.getPasswordHash()) +
                        "&installationId=" + installationId;
                url += ("?" + params);
            } else {
                url += "users";
            }
        } else if (isPasswordReset()) {
            url += "requestPasswordReset";
        } else if (isEmailVerify()) {
            url += "requestEmailVerify";
        } else if (isCheckPassword()) {
            url += "users/checkPassword";
        } else if (isValidateUsername()) {
            url += "users/validate";
        } else if (isChangePassword()) {
            // Password changes target the user's own class path, classes/<className>/<objectId>,
            // not the users path.
            url += ("classes/" + this.user.getClassName());
            url += ("/" + this.user.getObjectId());
        } else {
            url += "users";
            // An object request with an empty object id that is not a session login stays at plain
            // users.
            if (isObjectRequest() && !TextUtils.isEmpty(this.user.getObjectId())) {
                url += "/" + this.user.getObjectId();
            } else if (isSessionLogin()) {
                url += "/me";
            }
        }
        return url;
    }

    @Override
    void handleResponse(JSONObject resp) throws LASException {
        this.error = Validator.validate(resp);
        if (resp.has("number") && resp.optInt("number") == 0
                && this.error == null) {
            if (isUpdate()) {
                this.error = LASExceptionHandler
                        .updateFailed();
            } else if (isDelete()) {
                this.error = LASExceptionHandler
                        .deleteFailed();
            }
        }
        if (this.error == null) {
            this.response = resp;
        }
        deliver(this.response, this.error);
    }

    @Override
    int getMode() {
        // request methods: 0 GET, 1 POST, 2 PUT, 3 DELETE
        int _mode = 1;
        if (isFetch() || isSessionLogin() || isQuery()) {
            _mode = 0;
        } else if (isDelete()) {
            _mode = 3;
        } else if ((isUpdate() && !TextUtils.isEmpty(this.user.getObjectId())) || isChangePassword()) {
            _mode = 2;
        } else {
            if (isLogin() && this.user.getAuthTypes().isEmpty()) {
                _mode = 0;
            } else {
                _mode = 1;
            }
        }
        return _mode;
    }

    @Override
    Map<String, String> addSessionHeader(Map<String, String> raw) {
        Map<String, String> passedRaw = super.addSessionHeader(raw);
        if (isSessionLogin()) {
            putSessionToken(passedRaw, this.sessionToken);
        } else if (this.user == null || !this.user.isAuthenticated() || TextUtils.isEmpty(this.user.getSessionToken())) {
            LASLog.logger.log(TAG, "[SessionToken] empty sessionToken");
        } else {
            putSessionToken(passedRaw, this.user.getSessionToken());
        }
        return passedRaw;
    }

    /**
     * Runs from both constructors and throws on the first failed check. Sign-up needs a user with
     * username and password hash and no object id yet; login needs credentials only when it has no
     * auth types; update and delete need an authenticated user, and update also calls
     * prepareForSave here, at construction time; fetch needs an object id; session login needs a
     * non-empty token. Types not listed pass without checks.
     */
    void validateArguments(){
        if(isSignUp()){
            requireUser();
            requireCredentials();
            requireNotSignedUp();
        } else if(isLogin()){
            requireUser();
            if(this.user.getAuthTypes().isEmpty()){
                requireCredentials();
            }
        } else if(isUpdate() || isDelete()){
            requireUser();
            requireAuthenticated();
            if(isUpdate()){
                this.user.prepareForSave();
            }
        }else if(isFetch()){
            requireUser();
            requireObjectId();
        } else if(isEmailRequest()){
            requireEmail();
        } else if(isSessionLogin()){
            requireSessionToken();
        } else if(isCheckPassword()){
            requireCredentials();
        } else if(isValidateUsername()){
            Validator.assertNotNull(this.user.getUserName(), "Username");
        } else if(isChangePassword()){
            validateObject(this.user);
            validateObjectId(this.user);
        }
    }

    private void validateObject(LASObject object) {
        Validator.assertNotNull(object, "Object");
    }

    private void validateObjectId(LASObject object) {
        if (TextUtils.isEmpty(object.getObjectId())) {
            throw LASExceptionHandler.missingObjectId();
        }
    }

    /**
     * A null or empty token is reported as not authenticated.
     */
    private void requireSessionToken(){
        if(TextUtils.isEmpty(sessionToken)){
            throw LASExceptionHandler.notAuthenticated();
        }
    }

    private void requireCredentials(){
        Validator.assertNotNull(this.user.getUserName(), "Username");
        Validator.assertNotNull(this.user.getPasswordHash(), "Password");
    }

    /**
     * Unlike the other checks, this one throws a plain IllegalArgumentException rather than one
     * from LASExceptionHandler.
     */
    private void requireNotSignedUp(){
        if(!TextUtils.isEmpty(this.user.getObjectId())){
            throw new IllegalArgumentException("Cannot sign up a user that has already signed up.");
        }
    }

    private void requireEmail(){
        Validator.assertNotNull(this.user.getEmail(), "Email");
    }

    private void requireUser(){
        Validator.assertNotNull(this.user, "User");
    }

    private void requireObjectId(){
        if(TextUtils.isEmpty(this.user.getObjectId())){
            throw LASExceptionHandler.missingObjectId();
        }
    }

    private void requireAuthenticated(){
        if(!this.user.isAuthenticated()){
            throw LASExceptionHandler.notAuthenticated();
        }
    }

	@Override
	public void execute(LASCallback requestCallback) {
        if(isSignUp()){
            new UserRequestTask<>(this.user, this, requestCallback).execute();
        }else if(isLogin()){
            new UserSaveTask<>(this.user, this, requestCallback).execute();
        } else if(isSessionLogin()){
            LASUser user = new LASUser();
            user.setSessionToken(this.sessionToken);
            new UserSaveTask<>(user,this,requestCallback).execute();
        } else if (isPasswordReset()) {
            new GenericTask<>(this, requestCallback).execute();
        } else if (isEmailVerify()) {
            new GenericTask<>(this, requestCallback).execute();
        } else if(isUpdate() && needsSave(this.user,requestCallback)){
            new SingleSaveTask<>(this.user, this, requestCallback).execute();
        }else if (isFetch()) {
            new SaveObjectTask<>(this.user, this, requestCallback).execute();
        } else if(isDelete()){
            new ObjectSaveTask(this.user, this, requestCallback).execute();
        } else if(isQuery()){
            new FindListTask<>("_User", this, requestCallback).execute();
		} else if(isCheckPassword()) {
            new GenericTask<>(this, requestCallback).execute();
        } else if(isValidateUsername()){
            new JsonRequestTask<>(this,requestCallback).execute();
        } else if(isChangePassword()){
            new SingleSaveTask<>(this.user,this,requestCallback).execute();
        }
	}

}
