/*
 * Implements the Remove field operation as a ResultStep. The constructor turns its input into a
 * list, and parseResponse encodes it as {"__op":"Remove","objects":[...]}. continueWith folds it
 * onto an earlier operation on the same field, and processObject applies it to a current value. A
 * JSON array value is decoded to a list, processed, and encoded back with PointerEncoder.
 */
package unnamed;

import as.leap.LASObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remove operation: takes every occurrence of the given objects out of an array field.
 */
public class CollectionValue implements ResultStep {
    private final List<Object> objects;

    /**
     * @param objects a collection, or a JSON array as sent by the server
     */
    public CollectionValue(Object objects) {
        List list = JsonDecoder.toList(objects);
        // When toList yields null the operation removes nothing, so the later loops never see a
        // null list.
        this.objects = list != null ? list : new ArrayList<Object>();
    }

    @Override
    public Object parseResponse(ObjectEncoder encoder) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("__op", "Remove");
        json.put("objects", JsonSerializer.serialize(objects, encoder));
        return json;
    }

    @Override
    public ResultStep continueWith(ResultStep previous) {
        if (previous == null) {
            return this;
        }
        // A pending delete wins, and the removal is dropped.
        if (previous instanceof DeleteOperation) {
            return previous;
        }
        if (previous instanceof SetOperation) {
            // After a set, the removal is applied to the set value at once, leaving a plain set;
            // e.g. set [1,2,3] then remove [2] gives set [1,3].
            return new SetOperation(processObject(previous.getResult(), null, null));
        }
        if (previous instanceof CollectionValue) {
            // Two removes merge into one whose list is the union, adding only items that
            // AddUniqueOperation.indexOf does not already find; e.g. remove [a] then remove [a,b]
            // gives remove [a,b].
            List<Object> merged = new ArrayList<Object>((List) previous.getResult());
            for (Object item : objects) {
                if (AddUniqueOperation.indexOf(merged, item) < 0) {
                    merged.add(item);
                }
            }
            return new CollectionValue(merged);
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    @Override
    public Object getResult() {
        return objects;
    }

    @Override
    public Object processObject(Object oldValue, LASObject object, String key) {
        // No current value yields an empty list rather than null.
        if (oldValue == null) {
            return new ArrayList<Object>();
        }
        if (oldValue instanceof JSONArray) {
            List<Object> result = (List<Object>) processObject(JsonDecoder.toList(oldValue), object, key);
            return JsonSerializer.serialize(result, PointerEncoder.getInstance());
        }
        if (oldValue instanceof List) {
            // Works on a copy so the list passed in is left unchanged.
            List<Object> result = new ArrayList<Object>((List) oldValue);
            for (Object item : objects) {
                int index;
                // Repeats until indexOf finds no match, so every occurrence is removed, not just
                // the first; e.g. [x,y,x] minus [x] gives [y].
                while ((index = AddUniqueOperation.indexOf(result, item)) >= 0) {
                    result.remove(index);
                }
            }
            return result;
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }
}
