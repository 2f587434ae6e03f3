package as.leap;

import as.leap.exception.LASExceptionHandler;
import as.leap.utils.FileHandle;
import as.leap.utils.FileHandles;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonDecoder;
import unnamed.JsonOptions;
import unnamed.JsonSerializer;

/**
 * Represents an associative hash from keys to values where
 * each key is a String and the value can be anything
 * that can be stored within other data types.<br />
 * You should use the builtin getter method for your
 * customized LASCloud Config.
 *
 */
public class LASCloudConfig {

    /**
     * Maps config item names to decoded values. Every getter treats JSONObject.NULL, an explicit
     * null from the server, as absent.
     */
    private final Map<String, Object> values;

    /**
     * Each element must carry "name" and "defaultValue", or construction aborts through
     * parseJsonError. A repeated name keeps its last value.
     */
    public LASCloudConfig(JSONArray params) {
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
        int len = params.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject param = params.getJSONObject(i);
                String key = param.getString("name");
                Object value = convertValue(param.get("defaultValue"));
                map.put(key, value);
            } catch (JSONException e) {
                throw LASExceptionHandler.parseJsonError(e);
            }
        }
        this.values = map;
    }

    LASCloudConfig(Map<String, Object> params) {
        // Keeps the caller's map itself, not a copy, so changes made by applyChanges are visible
        // through that map.
        this.values = params;
    }

    private Object convertValue(Object object) {
        return JsonDecoder.decode(object);
    }

    @Override
    public String toString() {
        return "LASCloudConfig[" + values.toString() + "]";
    }

    /**
     * Return the config value of specified key with default value when there is no key in config.
     *
     * @param key          the key of the LASCloudConfig.
     * @param defaultValue the default value to return when config value not exist.
     * @return the config value of specified key, or the default value if value not found.
     */
    public Object get(String key, Object defaultValue) {
        // Unlike the typed getters, this returns the stored value whatever its type.
        return values.containsKey(key) && values.get(key) != JSONObject.NULL ? values.get(key) : defaultValue;
    }

    /**
     * Return the config value of specified key if it is an instance of String,
     * with default value when there is no key in config or the value is not an instance of String.
     *
     * @param key          the key of the LASCloudConfig.
     * @param defaultValue the default value to return when config value not exist.
     * @return the config value of specified key, or the default value if value not found or
     * the value is not an instance of String.
     */
    public String getString(String key, String defaultValue) {
        if (values.containsKey(key)) {
            Object value = values.get(key);
            if (value != null && value != JSONObject.NULL) {
                // A stored value of another type is not converted. The caller's default is
                // returned instead.
                defaultValue = value instanceof String ? (String) value : defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Return the config value of specified key if it is an instance of Date,
     * with default value when there is no key in config or the value is not an instance of Date.
     *
     * @param key          the key of the LASCloudConfig.
     * @param defaultValue the default value to return when config value not exist.
     * @return the config value of specified key, or the default value if value not found or
     * the value is not an instance of Date.
     */
    public Date getDate(String key, Date defaultValue) {
        if (values.containsKey(key)) {
            Object value = values.get(key);
            if (value != null && value != JSONObject.NULL) {
                defaultValue = value instanceof Date ? (Date) value : defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Return the config value of specified key if it is an instance of Boolean,
     * with default value when there is no key in config or the value is not an instance of Boolean.
     *
     * @param key          the key of the LASCloudConfig.
     * @param defaultValue the default value to return when config value not exist.
     * @return the config value of specified key, or the default value if value not found or
     * the value is not an instance of Boolean.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        if (values.containsKey(key)) {
            Object value = values.get(key);
            if (value != null && value != JSONObject.NULL && value instanceof Boolean) {
                // instanceof already rejects null, so only a stored Boolean replaces the default.
                defaultValue = (Boolean) value;
            }
        }
        return defaultValue;
    }

    /**
     * Return the number config value of specified key,
     * with default value when there is no key in config or the value is not an instance of Number.
     *
     * @param key          the key of the LASCloudConfig.
     * @param defaultValue the default value to return when config value not exist.
     * @return the number config value of specified key,
     * or the default value if value not found or the value is not an instance of Number.
     */
    public Number getNumber(String key, Number defaultValue) {
        if (values.containsKey(key)) {
            Object value = values.get(key);
            if (value != null && value != JSONObject.NULL) {
                defaultValue = value instanceof Number ? (Number) value : defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Return the int config value of specified key,
     * with default value when there is no key in config or the value is not an instance of Number.
     *
     * @param key          the key of the LASCloudConfig.
     * @param defaultValue the default value to return when config value not exist.
     * @return the int config value of specified key,
     * or the default value if value not found or the value is not an instance of Number.
     * @see #getNumber(String, Number)
     */
    public int getInt(String key, int defaultValue) {
        Number number = getNumber(key, null);
        // Narrows like Number.intValue: a stored 3.9 yields 3, and a long outside int range wraps.
        return number != null ? number.intValue() : defaultValue;
    }

    /**
     * Return the long config value of specified key,
     * with default value when there is no key in config or the value is not an instance of Number.
     *
     * @param key          the key of the LASCloudConfig.
     * @param defaultValue the default value to return when config value not exist.
     * @return the long config value of specified key,
     * or the default value if value not found or the value is not an instance of Number.
     * @see #getNumber(String, Number)
     */
    public long getLong(String key, long defaultValue) {
        Number number = getNumber(key, null);
        return number != null ? number.longValue() : defaultValue;
    }

    /**
     * Return the double config value of specified key,
     * with default value when there is no key in config or the value is not an instance of Number.
     *
     * @param key          the key of the LASCloudConfig.
     * @param defaultValue the default value to return when config value not exist.
     * @return the double config value of specified key,
     * or the default value if value not found or the value is not an instance of Number.
     * @see #getNumber(String, Number)
     */
    public double getDouble(String key, double defaultValue) {
        Number number = getNumber(key, null);
        return number != null ? number.doubleValue() : defaultValue;
    }

    /**
     * Return the config value of specified key,
     * if it is an instance of LASFile, with default value when there is no key in config
     * or the value is not an instance of LASFile.
     *
     * @param key          the key of the LASCloudConfig.
     * @param defaultValue the default value to return when config value not exist.
     * @return the config value of specified key, or the default value if value not found or
     * the value is not an instance of LASFile.
     */
    public LASFile getLASFile(String key, LASFile defaultValue) {
        if (values.containsKey(key)) {
            Object value = values.get(key);
            if (value != null && value != JSONObject.NULL) {
                defaultValue = value instanceof LASFile ? (LASFile) value : defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Return the config value of specified key,
     * if it is an instance of LASGeoPoint,
     * with default value when there is no key in config
     * or the value is not an instance of LASGeoPoint.
     *
     * @param key          the key of the LASCloudConfig.
     * @param defaultValue the default value to return when config value not exist.
     * @return the config value of specified key,
     * or the default value if value not found or the value is not an instance of LASGeoPoint.
     */
    public LASGeoPoint getLASGeoPoint(String key, LASGeoPoint defaultValue) {
        if (values.containsKey(key)) {
            Object value = values.get(key);
            if (value != null && value != JSONObject.NULL) {
                defaultValue = value instanceof LASGeoPoint ? (LASGeoPoint) value : defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Return the List config value of specified key,
     * with default value when there is no key in config or the value is not an instance of List.
     *
     * @param key          the key of the LASCloudConfig.
     * @param defaultValue the default value to return when config value not exist.
     * @param <T>          the type for the List class.
     * @return the List config value of specified key,
     * or the default value if value not found or the value is not an instance of List.
     */
    public <T> List<T> getList(String key, List<T> defaultValue) {
        if (values.containsKey(key)) {
            Object value = values.get(key);
            if (value != null && value != JSONObject.NULL) {
                defaultValue = value instanceof List ? (List<T>) value : defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Return the JSONArray config value of specified key,
     * with default value when there is no key in config or the value is not an instance of List.
     *
     * @param key          the key of the LASCloudConfig.
     * @param defaultValue the default value to return when config value not exist.
     * @return the JSONArray config value of specified key,
     * or the default value if value not found or the value is not an instance of List.
     * @see #getList(String, java.util.List)
     */
    public JSONArray getJSONArray(String key, JSONArray defaultValue) {
        JSONArray array = defaultValue;
        List list = getList(key, null);
        if (list != null) {
            Object object = JsonSerializer.encode(list, JsonOptions.getInstance());
            // If encoding gives null, null is returned rather than the default. An encoding that
            // is not a JSONArray keeps the default.
            if (object == null) {
                array = null;
            } else if (object instanceof JSONArray) {
                array = (JSONArray) object;
            }
        }
        return array;
    }

    /**
     * Return the Map config value of specified key,
     * with default value when there is no key in config or the value is not an instance of Map.
     *
     * @param key          the key of the LASCloudConfig.
     * @param defaultValue the default value to return when config value not exist.
     * @param <V>          the value type for the Map class.
     * @return the Map config value of specified key,
     * or the default value if value not found or the value is not an instance of Map.
     */
    public <V> Map<String, V> getMap(String key, Map<String, V> defaultValue) {
        if (values.containsKey(key)) {
            Object value = values.get(key);
            if (value != null && value != JSONObject.NULL) {
                defaultValue = value instanceof Map ? (Map<String, V>) value : defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Return the JSONObject config value of specified key,
     * with default value when there is no key in config or the value is not an instance of Map.
     *
     * @param key          the key of the LASCloudConfig.
     * @param defaultValue the default value to return when config value not exist.
     * @return the JSONObject config value of specified key,
     * or the default value if value not found or the value is not an instance of Map.
     * @see #getMap(String, java.util.Map)
     */
    public JSONObject getJSONObject(String key, JSONObject defaultValue) {
        JSONObject object = defaultValue;
        Map map = getMap(key, null);
        if (map != null) {
            Object json = JsonSerializer.encode(map, JsonOptions.getInstance());
            if (json == null) {
                // Same rule as getJSONArray: a null encoding returns null, and a non-object
                // encoding keeps the default.
                object = null;
            } else if (json instanceof JSONObject) {
                object = (JSONObject) json;
            }
        }
        return object;
    }

    /**
     * Persists the given LASCloudConfig to disk.
     *
     * @return the persisted json object.
     */
    public static synchronized JSONObject persistConfig(LASCloudConfig cloudConfig) {
        FileHandle configFile = LASConfig.getInternalDir();
        JSONObject currentConfig = new JSONObject();
        // The cast assumes that encoding a map always yields a JSONObject.
        final JSONObject params = (JSONObject) JsonSerializer.encode(cloudConfig.values, JsonOptions.getInstance());
        try {
            currentConfig.put("params", params);
        } catch (JSONException e) {
            throw LASExceptionHandler.parseJsonError(e);
        }
        // Persists the local configuration
        configFile = FileHandles.absolute(configFile, "currentConfig");
        // The file is "currentConfig" under the internal directory. loadPersisted reads the same
        // file and clearPersisted deletes it.
        configFile.tryWriteJSONObject(currentConfig);
        // set the persisted config as the current.
        currentInstance = cloudConfig;
        // After persisting, the given config is also the in-memory current instance.
        return currentConfig;
    }

    /**
     * Removes only the file. The in-memory instance stays until clearCurrent.
     */
    static synchronized void clearPersisted() {
        FileHandle configFile = LASConfig.getInternalDir();
        // Deletes the local configuration
        configFile = FileHandles.absolute(configFile, "currentConfig");
        configFile.delete();
    }

    static synchronized void clearCurrent() {
        // The next getCurrentCloudConfig reloads from disk, or starts empty if no file exists.
        currentInstance = null;
    }

    private static synchronized LASCloudConfig loadPersisted() {
        FileHandle configFile = LASConfig.getInternalDir();
        configFile = FileHandles.absolute(configFile, "currentConfig");
        JSONObject currentConfig = configFile.tryReadJSONObject();
        LASCloudConfig cloudConfig = null;
        // A missing or unreadable file, or one without a "params" object, gives null.
        if (currentConfig != null) {
            final JSONObject params = currentConfig.optJSONObject("params");
            if (params != null) {
                Map<String, Object> map = (Map<String, Object>) JsonDecoder.decode((Object) params);
                cloudConfig = new LASCloudConfig(map);
            }
        }
        return cloudConfig;
    }

    /**
     * Returns a Map which contains only the changed config items.
     * <p/>
     * Warning: This will modify old config with the new config result.
     *
     * @param old     the old config.
     * @param current the new config.
     * @param keys    the keys to update the old config.
     * @return the Map which contains only the changed config items.
     */
    public static synchronized Map<String, Object> applyChanges(LASCloudConfig old, LASCloudConfig current, Collection<String> keys) {
        // Returns null, not an empty map, when old is null.
        Map<String, Object> updatedKeys = null;
        // if old config not exist, we will treat this as there is no change.
        if (old != null) {
            updatedKeys = new HashMap<String, Object>();
            for (String key : keys) {
                // Only the given keys are compared. Every other key of old is left untouched.
                if (current.values.containsKey(key)) {
                    // updates if values are not equal.
                    Object oldValue = old.values.get(key);
                    Object newValue = current.values.get(key);
                    // Compared with equals, so an equal value is neither reported nor rewritten.
                    if (!newValue.equals(oldValue)) {
                        updatedKeys.put(key, newValue);
                        old.values.put(key, newValue);
                    }
                } else {
                    // removes old value if current config does not contains the key.
                    updatedKeys.put(key, null);
                    // A key missing from current is reported mapped to null and removed from old.
                    // Only membership in the result tells a removal from an unchanged key.
                    old.values.remove(key);
                }
            }
        }
        return updatedKeys;
    }

    /**
     * Read and written only inside static synchronized methods, so the class lock guards it.
     */
    private static LASCloudConfig currentInstance;

    /**
     * Return the LASCloudConfig from memory or disk if exist,
     * or return an empty LASCloudConfig if there is no config.
     *
     * @return the LASCloudConfig from memory or disk if exist,
     * or return an empty LASCloudConfig if there is no config.
     */
    public static synchronized LASCloudConfig getCurrentCloudConfig() {
        // load from memory
        if (currentInstance != null) return currentInstance;
        // load from disk
        currentInstance = loadPersisted();
        // config instance may not exist.
        if (currentInstance == null) {
            // The empty fallback is cached in memory but never written to disk.
            currentInstance = new LASCloudConfig(
                    new ConcurrentHashMap<String, Object>());
        }
        return currentInstance;
    }

}
