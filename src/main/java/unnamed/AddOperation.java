/*
 * Represents an Add change on an array field. It serializes as {"__op":"Add","objects":[...]},
 * merges with the change made before it on the same field, and applies itself to a field's current
 * value. A prior Delete becomes a Set of just these objects. A prior Set has these objects
 * appended to its value, and a prior Add is concatenated with them. Any other prior step is
 * rejected.
 */
package unnamed;

import as.leap.LASObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appends objects to an array field.
 */
public class AddOperation implements ResultStep {
    private final List<Object> objects;

    /**
     * @param objects a collection, or a JSON array as sent by the server
     */
    public AddOperation(Object objects) {
        // When JsonDecoder gives null, the operation starts with an empty list.
        List list = JsonDecoder.toList(objects);
        this.objects = list != null ? list : new ArrayList<Object>();
    }

    @Override
    public Object parseResponse(ObjectEncoder encoder) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("__op", "Add");
        json.put("objects", JsonSerializer.serialize(objects, encoder));
        return json;
    }

    @Override
    public ResultStep continueWith(ResultStep previous) {
        if (previous == null) {
            return this;
        }
        if (previous instanceof DeleteOperation) {
            // After a Delete the field holds only these objects, e.g. Delete then Add [1] gives
            // Set [1].
            return new SetOperation(new ArrayList<Object>(objects));
        }
        if (previous instanceof SetOperation) {
            return new SetOperation(processObject(previous.getResult(), null, null));
        }
        if (previous instanceof AddOperation) {
            // Earlier objects come first, e.g. Add [1] then Add [2] gives Add [1, 2].
            List<Object> merged = new ArrayList<Object>((List) previous.getResult());
            merged.addAll(objects);
            return new AddOperation(merged);
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    @Override
    public Object getResult() {
        return objects;
    }

    @Override
    public Object processObject(Object oldValue, LASObject object, String key) {
        if (oldValue == null) {
            return new ArrayList<Object>(objects);
        }
        // A JSONArray value is copied into a new array, so the old one is not changed.
        if (oldValue instanceof JSONArray) {
            JSONArray array = new JSONArray();
            JSONArray old = (JSONArray) oldValue;
            for (int i = 0; i < old.length(); i++) {
                array.put(old.opt(i));
            }
            for (Object item : objects) {
                array.put(item);
            }
            return array;
        }
        // Duplicates are kept, e.g. [1] plus [1] gives [1, 1].
        if (oldValue instanceof List) {
            List<Object> result = new ArrayList<Object>((List) oldValue);
            result.addAll(objects);
            return result;
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }
}
