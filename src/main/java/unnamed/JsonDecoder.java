/*
 * Decodes server JSON recursively into client values. JSON arrays become Lists and plain JSON
 * objects become Maps, with every element decoded again. Objects carrying "__op" are decoded by
 * the operation decoder registered for that name. Objects carrying "__type" become dates, bytes,
 * LASObjects, files, geo points or relations.
 */
package unnamed;

import android.util.Base64;

import as.leap.LASFile;
import as.leap.LASGeoPoint;
import as.leap.LASObject;
import as.leap.LASRelation;
import as.leap.utils.LASUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON from the server into client values: typed values ("__type") into dates, bytes,
 * pointers, files, geo points, relations and objects, operations ("__op") into ResultSteps through
 * DecoderRegistry, other JSON objects into Maps and JSON arrays into Lists.
 */
public class JsonDecoder {

    /**
     * This single instance is handed to each operation decoder, so nested values can be decoded
     * with the same rules.
     */
    private static final JsonDecoder INSTANCE = new JsonDecoder();

    private JsonDecoder() {
    }

    /**
     * @return the decoded value, or null when there is nothing to decode
     */
    public static Object decode(Object object) {
        if (object instanceof JSONArray) {
            return decode((JSONArray) object);
        }
        // Strings, numbers, booleans and JSONObject.NULL are returned unchanged.
        if (!(object instanceof JSONObject)) {
            return object;
        }
        JSONObject json = (JSONObject) object;

        // "__op" is checked before "__type", so an object that has both is decoded as an
        // operation.
        String op = json.optString("__op", null);
        if (op != null) {
            DecoderRegistry.Decoder decoder = DecoderRegistry.get(op);
            // An operation name with no registered decoder decodes to null rather than failing.
            if (decoder == null) {
                return null;
            }
            try {
                return decoder.decode(json, INSTANCE);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        String type = json.optString("__type", null);
        // A JSON object with neither marker becomes a Map whose values are decoded in turn.
        if (type == null) {
            return decode(json);
        }
        if ("Date".equals(type)) {
            return LASUtils.stringToDate(json.optString("iso"));
        }
        if ("Bytes".equals(type)) {
            return Base64.decode(json.optString("base64"), Base64.NO_WRAP);
        }
        if ("Pointer".equals(type)) {
            // A pointer yields an object that has only its class and id, with no field data.
            return LASObject.createWithoutData(json.optString("className"), json.optString("objectId"));
        }
        if ("Object".equals(type)) {
            // A full object starts the same way as a pointer, then has its fields filled from the
            // rest of the JSON.
            LASObject result = LASObject.createWithoutData(json.optString("className"), json.optString("objectId"));
            result.replaceFromJson(json);
            return result;
        }
        if ("File".equals(type)) {
            return new LASFile(json.optString("name"), json.optString("url"));
        }
        if ("GeoPoint".equals(type)) {
            return new LASGeoPoint(json.optDouble("latitude"), json.optDouble("longitude"));
        }
        if ("Relation".equals(type)) {
            return new LASRelation<LASObject>(json.optString("className", null));
        }
        // Any other "__type" value decodes to null.
        return null;
    }

    public static <T> List<T> decode(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            // The cast is unchecked: elements of mixed types are stored without any type check.
            list.add((T) decode(array.opt(i)));
        }
        return list;
    }

    public static <V> Map<String, V> decode(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, V> map = new HashMap<String, V>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, (V) decode(json.opt(key)));
        }
        return map;
    }

    /**
     * @return the decoded list for a JSON array or a collection, else null
     */
    public static List toList(Object object) {
        // A plain Collection is copied into a new ArrayList, and its elements are not decoded.
        if (object instanceof JSONArray) {
            return decode((JSONArray) object);
        }
        if (object instanceof Collection) {
            return new ArrayList((Collection) object);
        }
        return null;
    }
}
