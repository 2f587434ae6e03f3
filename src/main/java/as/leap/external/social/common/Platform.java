/*
 * Base class for a service's view of the signed-in account, holding a platform id, a free-form
 * otherInfo map and an optional Context. Subclasses supply the auth info, the authorized check and
 * a profile request whose outcome goes to a SignRequestCallback.
 */
package as.leap.external.social.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An outside service's view of the signed-in account: its id, credentials and extra info.
 */
public abstract class Platform {

    /** Told the result of a profile request. */
    public interface SignRequestCallback {
        void done(JSONObject result, Exception error);
    }

    protected Context context;
    /**
     * getOtherInfo returns this same mutable map, so callers and addInfo share one instance.
     */
    protected Map<String, Object> otherInfo = new HashMap<String, Object>();
    private String platformId;

    /**
     * Leaves context null until setContext is called.
     */
    public Platform() {
    }

    public Platform(Context context) {
        this.context = context;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    public Map<String, Object> getOtherInfo() {
        return otherInfo;
    }

    public void addInfo(String key, Object value) {
        otherInfo.put(key, value);
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public abstract Map<String, String> getAuthInfo();

    public abstract boolean isAuthorized();

    public abstract void requestMe(SignRequestCallback callback);
}
