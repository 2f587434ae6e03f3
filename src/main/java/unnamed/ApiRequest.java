/*
 * Base class for every SDK REST call. Subclasses supply the URL, body, HTTP mode, reply handling
 * and execute. This class adds the fixed headers, the blocking switch, the timeout and retry
 * limits, and predicates that classify the request by its RequestType. After construction, only
 * deliver, which writes response and error, and prepare, which writes syncTimeout, change its
 * state.
 */
package unnamed;

import android.text.TextUtils;

import as.leap.LASConfig;
import as.leap.LASObject;
import as.leap.LASUser;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One REST call of the SDK: what RequestManager sends (buildUrl, getMode, buildBody and the headers from
 * addSessionHeader) and how the reply is taken (handleResponse, which ends in deliver).
 * Every call carries the app id in X-LAS-AppId and the client key in X-LAS-APIKey; a signed-in user's
 * session token goes in X-LAS-Session-Token.
 */
public abstract class ApiRequest {

    /**
     * Several predicates below can answer for one type, e.g. QUERY makes isQuery, isRetrieve,
     * isFind and isFetchAll all true.
     */
    public static enum RequestType {
        SAVE, OTHER, QUERY, COUNT, FETCH, DELETE, UPLOAD, DOWNLOAD, INFO, TRACK_AD, SIGN_UP, LOGIN, BECOME, LOGOUT,
        CHECK_PASSWORD, CHANGE_PASSWORD, VALIDATE_USERNAME, REQUEST_PASSWORD_RESET, REQUEST_EMAIL_VERIFY, LINK_USER,
        UNLINK_USER, APP_USER_INFO, EARN_COIN, CONSUME_COIN, FIND_SECTIONS, FIND_SECTION_ITEMS, FIND_FILES,
        CREATE_FOLDER, MOVE, COPY, SHARE, STATISTICS, BATCH_MOVE, BATCH_COPY, BATCH_DELETE, OBSERVER, GET_INSTALL,
        CALL_FUNCTION
    }

    static final String APP_ID_HEADER = "X-LAS-AppId";
    static final String CLIENT_KEY_HEADER = "X-LAS-APIKey";
    static final String SESSION_TOKEN_HEADER = "X-LAS-Session-Token";

    /**
     * Ten seconds, read through getTimeout; MAX_RETRIES is read through getMaxRetries.
     */
    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_RETRIES = 1;

    public static boolean testMode = false;

    final RequestType requestType;
    /**
     * Written by deliver only when it gets no error; null until then.
     */
    JSONObject response;
    /**
     * Written on every deliver call, so a later successful deliver clears an earlier error.
     */
    LASException error;

    /**
     * Below zero the call is asynchronous; zero blocks until the reply, above zero blocks up to that
     * many milliseconds.
     */
    private int syncTimeout = -1;

    public ApiRequest(RequestType requestType) {
        this.requestType = requestType;
    }

    String getBaseUrl() {
        return LASConfig.getApiBaseUrl();
    }

    abstract String buildUrl();

    abstract String buildBody();

    /**
     * 0 GET, 1 POST, 2 PUT, 3 DELETE.
     */
    abstract int getMode();

    abstract void handleResponse(JSONObject response) throws LASException;

    public abstract void execute(LASCallback<?> callback);

    /**
     * Copies raw so the caller's map is left alone. The fixed headers are put afterwards and
     * replace same-named entries from raw.
     */
    Map<String, String> addSessionHeader(Map<String, String> raw) {
        Map<String, String> headers = new HashMap<String, String>();
        if (raw != null) {
            headers.putAll(raw);
        }
        headers.put(APP_ID_HEADER, LASConfig.getApplicationId());
        headers.put(CLIENT_KEY_HEADER, LASConfig.getClientKey());
        // No session header is added when no user is signed in or the token is empty.
        putSessionToken(headers, LASUser.getCurrentSessionToken());
        return headers;
    }

    void putSessionToken(Map<String, String> headers, String sessionToken) {
        if (!TextUtils.isEmpty(sessionToken)) {
            headers.put(SESSION_TOKEN_HEADER, sessionToken);
        }
    }

    /**
     * Keeps the reply, or throws the error that handleResponse found in it.
     */
    void deliver(JSONObject response, LASException error) throws LASException {
        this.error = error;
        // The error is stored before it is thrown, and response keeps its previous value in that
        // case.
        if (error != null) {
            throw error;
        }
        this.response = response;
    }

    public JSONObject getResponse() {
        return response;
    }

    /**
     * Makes the call synchronous: RequestManager waits for the reply on the calling thread.
     */
    public void prepare() {
        // Only this method changes syncTimeout, so a prepared request stays blocking with no time
        // limit.
        syncTimeout = 0;
    }

    int getSyncTimeout() {
        return syncTimeout;
    }

    int getTimeout() {
        return TIMEOUT_MS;
    }

    int getMaxRetries() {
        return MAX_RETRIES;
    }

    /**
     * An object without changes is not sent: the callback gets no error and false is returned.
     */
    boolean needsSave(LASObject object, LASCallback callback) {
        // On false the callback has already been completed with (null, null), so callers must not
        // send the request.
        if (!object.isDirty()) {
            if (callback != null) {
                callback.internalDone(null, null);
            }
            return false;
        }
        return true;
    }

    boolean isUpdate() {
        // SAVE is the only type counted as an update.
        return requestType == RequestType.SAVE;
    }

    boolean isFetch() {
        return requestType == RequestType.FETCH;
    }

    boolean isDelete() {
        return requestType == RequestType.DELETE;
    }

    boolean isQuery() {
        return requestType == RequestType.QUERY;
    }

    /**
     * isRetrieve, isFind and isFetchAll all just test QUERY.
     */
    boolean isRetrieve() {
        return isQuery();
    }

    boolean isFind() {
        return isQuery();
    }

    boolean isCount() {
        return requestType == RequestType.COUNT;
    }

    boolean isUpload() {
        return requestType == RequestType.UPLOAD;
    }

    /**
     * Same test as isUpload.
     */
    boolean isNewFile() {
        return isUpload();
    }

    boolean isDownload() {
        return requestType == RequestType.DOWNLOAD;
    }

    boolean isSignUp() {
        return requestType == RequestType.SIGN_UP;
    }

    /**
     * Same test as isSignUp.
     */
    boolean isRegister() {
        return isSignUp();
    }

    boolean isLogin() {
        return requestType == RequestType.LOGIN;
    }

    boolean isSessionLogin() {
        return requestType == RequestType.BECOME;
    }

    boolean isLogout() {
        return requestType == RequestType.LOGOUT;
    }

    boolean isCheckPassword() {
        return requestType == RequestType.CHECK_PASSWORD;
    }

    boolean isChangePassword() {
        return requestType == RequestType.CHANGE_PASSWORD;
    }

    boolean isValidateUsername() {
        return requestType == RequestType.VALIDATE_USERNAME;
    }

    boolean isPasswordReset() {
        return requestType == RequestType.REQUEST_PASSWORD_RESET;
    }

    boolean isEmailVerify() {
        return requestType == RequestType.REQUEST_EMAIL_VERIFY;
    }

    /**
     * True for both password-reset and email-verify requests.
     */
    boolean isEmailRequest() {
        return isPasswordReset() || isEmailVerify();
    }

    /**
     * Calls on one stored object: users/<objectId>.
     */
    boolean isObjectRequest() {
        // True for SAVE, FETCH and DELETE.
        return isUpdate() || isFetch() || isDelete();
    }

    boolean isGetUserInfo() {
        return requestType == RequestType.INFO;
    }

    boolean isGetAppUserInfo() {
        return requestType == RequestType.APP_USER_INFO;
    }

    boolean isLinkAppUser() {
        return requestType == RequestType.LINK_USER;
    }

    boolean isUnlinkAppUser() {
        return requestType == RequestType.UNLINK_USER;
    }

    boolean isEarnCoin() {
        return requestType == RequestType.EARN_COIN;
    }

    boolean isConsumeCoin() {
        return requestType == RequestType.CONSUME_COIN;
    }

    /**
     * Same test as isFetch.
     */
    boolean isFetchById() {
        return isFetch();
    }

    boolean isFetchAll() {
        return isQuery();
    }

    /**
     * Tests the FIND_SECTIONS type.
     */
    boolean isFaq() {
        return requestType == RequestType.FIND_SECTIONS;
    }

    /**
     * Tests the FIND_FILES type.
     */
    boolean isMetaData() {
        return requestType == RequestType.FIND_FILES;
    }

    boolean isCreateFolder() {
        return requestType == RequestType.CREATE_FOLDER;
    }

    boolean isMove() {
        return requestType == RequestType.MOVE;
    }

    boolean isCopy() {
        return requestType == RequestType.COPY;
    }

    /**
     * Tests the SHARE type.
     */
    boolean isFileStatus() {
        return requestType == RequestType.SHARE;
    }

    boolean isStatistics() {
        return requestType == RequestType.STATISTICS;
    }

    boolean isBatchMove() {
        return requestType == RequestType.BATCH_MOVE;
    }

    boolean isBatchCopy() {
        return requestType == RequestType.BATCH_COPY;
    }

    boolean isBatchDelete() {
        return requestType == RequestType.BATCH_DELETE;
    }

    boolean isTrackRequest() {
        return requestType == RequestType.TRACK_AD;
    }

    boolean isAdsRequest() {
        // True for every RequestType except TRACK_AD.
        return !isTrackRequest();
    }

    boolean isObserver() {
        return requestType == RequestType.OBSERVER;
    }

    boolean isGetInstall() {
        return requestType == RequestType.GET_INSTALL;
    }
}
