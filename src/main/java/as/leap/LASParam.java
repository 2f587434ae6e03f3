/*
 * Keeps a read-only parameter record (key, version, locale, value, description) and a process-wide
 * store of the current parameters. saveCurrentParams writes the whole list as {"data": [...]} to
 * the internal file currentParams and marks the static cache dirty. loadCurrentParams rebuilds the
 * objects from that file. The static getValue reads through getCache, which reloads from the file
 * only while the dirty flag is set, so a save has to come before lookups for new values to appear.
 * The static methods lock on the class, and that lock also guards the cache and its flag.
 */
package as.leap;

import android.text.TextUtils;

import as.leap.exception.LASExceptionHandler;
import as.leap.utils.FileHandle;
import as.leap.utils.FileHandles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PointerEncoder;

@LASClassName("_Parameter")
@Deprecated
public final class LASParam extends LASObject implements IObjectReadOnly {

    private static final String TAG = LASParam.class.getName();

    /**
     * Names that isReservedKey treats as reserved, in addition to the parent's reserved keys.
     */
    private static final List<String> KEYS = Arrays.asList("key", "version", "locale", "value", "description");

    /**
     * Key-to-value map built from the saved params; when two params share a key, the later one in
     * the list wins.
     */
    private static Map<String, String> cache = new ConcurrentHashMap<String, String>();

    /**
     * Starts true so the first lookup reads the file, and is reset only after a non-empty reload.
     */
    private static boolean cacheDirty = true;

    public String getKey() {
        return getString("key");
    }

    public String getVersion() {
        return getString("version");
    }

    public String getLocale() {
        return getString("locale");
    }

    public String getValue(String defaultValue) {
        return getStringOr("value", defaultValue);
    }

    public String getValue() {
        return getString("value");
    }

    public String getDescription() {
        return getString("description");
    }

    @Override
    boolean shouldUseDefaultACL() {
        return false;
    }

    @Override
    public Object get(String key) {
        return getOrRequire(key, false);
    }

    public Object get(String key, Object defaultValue) {
        Object value = get(key);
        // The default is used only when the stored value is null; for example, get("x", "d")
        // yields "d" when x is unset, while a null default returns null.
        return value == null && defaultValue != null ? defaultValue : value;
    }

    private String getStringOr(String key, String defaultValue) {
        String value = getString(key);
        return value == null && defaultValue != null ? defaultValue : value;
    }

    public static LASQuery<LASParam> getQuery() {
        return LASQuery.getQuery(LASParam.class);
    }

    @Override
    List<String> getReservedKeys() {
        return KEYS;
    }

    @Override
    boolean isReservedKey(String key) {
        return getReservedKeys().contains(key) || super.isReservedKey(key);
    }

    public synchronized static void saveCurrentParams(List<LASParam> params) {
        // A null or empty list leaves both the file and the cache flag untouched.
        if (params == null || params.isEmpty()) {
            return;
        }

        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();

        for (LASParam param : params) {
            array.put(param.encodeAll(PointerEncoder.getInstance()));
        }

        try {
            json.put("data", array);
        } catch (JSONException e) {
            throw LASExceptionHandler.parseJsonError(e);
        }

        FileHandles.absolute(LASConfig.getInternalDir(), "currentParams").tryWriteString(json.toString());
        // Makes the next static getValue reread the file instead of serving the old map.
        cacheDirty = true;
    }

    synchronized static List<LASParam> loadCurrentParams() {
        FileHandle file = FileHandles.absolute(LASConfig.getInternalDir(), "currentParams");
        if (!file.notExist()) {

            JSONObject json = file.tryReadJSONObject();

            if (json != null) {
                JSONArray array = json.optJSONArray("data");

                List<LASParam> params = null;
                int size = array.length();
                params = new ArrayList<LASParam>();
                for (int i = 0; i < size; i++) {
                    try {
                        JSONObject item = array.getJSONObject(i);
                        LASParam param = create(LASParam.class);
                        param.replaceFromJson(item);
                        params.add(param);
                    } catch (JSONException e) {
                        LASLog.e(TAG, e);
                        // On a malformed entry the loop stops and returns the params read so far,
                        // rather than failing the whole load.
                        break;
                    }
                }
                return params;
            }
        }
        // Null means there is no file or its JSON could not be read; getCache treats this like an
        // empty list.
        return null;
    }

    /**
     * Get current params.
     * 
     * @return a list of current params.
     */
    public synchronized static List<LASParam> getCurrentLASParams() {
        return loadCurrentParams();
    }

    // Rebuilds the key/value cache from the stored params while it is marked dirty.
    private static Map<String, String> getCache() {

        if (!cacheDirty) {
            return cache;
        }

        List<LASParam> current = getCurrentLASParams();
        // When nothing is stored, the old map is kept and the flag stays set, so every lookup
        // retries the file until a non-empty list loads.
        if (current != null && !current.isEmpty()) {
            // Clearing first drops keys that the latest save no longer contains.
            cache.clear();
            for (LASParam param : current) {
                cache.put(param.getKey(), param.getValue());
            }

            cacheDirty = false;
        }

        return cache;
    }

    public synchronized static String getValue(String key, String defaultValue) {

        String value = getCache().get(key);

        // An empty string counts as missing, so a key stored with value "" returns defaultValue.
        if (!TextUtils.isEmpty(value)) {
            return value;
        } else {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return TextUtils.isEmpty(getKey()) ? super.toString() : "[Locale = " + getLocale() + " , version = "
                + getVersion() + " , key = " + getKey() + ", value = " + getValue() + "]";
    }
}
