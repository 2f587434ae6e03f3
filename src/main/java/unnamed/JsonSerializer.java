/*
 * Encodes client values into server JSON by checking the value's type in a fixed order and
 * recursing into maps, collections and JSON containers. LASObjects go to the ObjectEncoder passed
 * in, which decides how a related object is written. Operations, ACLs, query constraints, queries
 * and relations encode themselves. Dates, bytes, files and geo points get "__type" wrappers that
 * JsonDecoder reads back.
 */
package unnamed;

import android.util.Base64;

import as.leap.LASACL;
import as.leap.LASFile;
import as.leap.LASGeoPoint;
import as.leap.LASObject;
import as.leap.LASQuery;
import as.leap.LASRelation;
import as.leap.utils.LASUtils;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns client values into the JSON the server takes; the inverse of JsonDecoder. Related
 * LASObjects are written by the given encoder.
 */
public class JsonSerializer {

    private JsonSerializer() {
    }

    /**
     * The same as serialize, under a second name.
     */
    public static Object encode(Object object, ObjectEncoder encoder) {
        return serialize(object, encoder);
    }

    public static Object serialize(Object object, ObjectEncoder encoder) {
        try {
            // Java null becomes JSONObject.NULL, so the key is still sent with a null value.
            if (object == null) {
                return JSONObject.NULL;
            }
            if (object instanceof String || object instanceof Number || object instanceof Boolean
                    || object == JSONObject.NULL) {
                return object;
            }
            // The encoder passed in decides how a nested object is written.
            if (object instanceof LASObject) {
                return encoder.encode((LASObject) object);
            }
            if (object instanceof LASACL) {
                return ((LASACL) object).toJson();
            }
            // Pending field operations are written as their "__op" JSON through the same encoder.
            if (object instanceof ResultStep) {
                return ((ResultStep) object).parseResponse(encoder);
            }
            if (object instanceof LASQuery.RelatedToConstraint) {
                return ((LASQuery.RelatedToConstraint) object).toJson(encoder);
            }
            // A query value, such as a subquery in a condition, is sent as its parameters plus the
            // class name it targets.
            if (object instanceof LASQuery) {
                LASQuery<?> query = (LASQuery<?>) object;
                JSONObject json = query.buildParams();
                json.put("className", query.getClassName());
                return json;
            }
            if (object instanceof LASRelation) {
                return ((LASRelation<?>) object).toJson();
            }
            // Dates are sent as {"__type":"Date","iso":...}, the shape JsonDecoder turns back into
            // a Date.
            if (object instanceof Date) {
                JSONObject json = new JSONObject();
                json.put("__type", "Date");
                json.put("iso", LASUtils.dateToString((Date) object));
                return json;
            }
            // NO_WRAP keeps the base64 text on one line with no line breaks inside the JSON
            // string.
            if (object instanceof byte[]) {
                JSONObject json = new JSONObject();
                json.put("__type", "Bytes");
                json.put("base64", Base64.encodeToString((byte[]) object, Base64.NO_WRAP));
                return json;
            }
            if (object instanceof LASFile) {
                LASFile file = (LASFile) object;
                JSONObject json = new JSONObject();
                json.put("__type", "File");
                json.put("name", file.getName());
                json.put("url", file.getUrl());
                return json;
            }
            if (object instanceof LASGeoPoint) {
                LASGeoPoint point = (LASGeoPoint) object;
                JSONObject json = new JSONObject();
                json.put("__type", "GeoPoint");
                json.put("latitude", point.getLatitude());
                json.put("longitude", point.getLongitude());
                return json;
            }
            // Map keys are turned into strings with String.valueOf, so an Integer key 1 becomes
            // "1".
            if (object instanceof Map) {
                JSONObject json = new JSONObject();
                for (Object entry : ((Map) object).entrySet()) {
                    Map.Entry e = (Map.Entry) entry;
                    json.put(String.valueOf(e.getKey()), serialize(e.getValue(), encoder));
                }
                return json;
            }
            if (object instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object item : (Collection) object) {
                    array.put(serialize(item, encoder));
                }
                return array;
            }
            if (object instanceof JSONObject) {
                // A JSONObject may hold values still to be encoded, such as a subquery.
                JSONObject source = (JSONObject) object;
                JSONObject json = new JSONObject();
                Iterator<String> keys = source.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    json.put(key, serialize(source.opt(key), encoder));
                }
                return json;
            }
            // A JSONArray is rebuilt element by element, so values held inside it are encoded too.
            if (object instanceof JSONArray) {
                JSONArray source = (JSONArray) object;
                JSONArray array = new JSONArray();
                for (int i = 0; i < source.length(); i++) {
                    array.put(serialize(source.opt(i), encoder));
                }
                return array;
            }
        } catch (JSONException e) {
            // JSON errors are wrapped in an unchecked exception, so callers don't have to declare
            // JSONException.
            throw new RuntimeException(e);
        }
        // Any type not handled above, for example a Character, ends here with an exception naming
        // its class.
        throw new IllegalArgumentException("invalid type for value: " + object.getClass().toString());
    }
}
