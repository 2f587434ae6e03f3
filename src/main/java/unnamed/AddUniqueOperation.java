/*
 * Represents an AddUnique change on an array field. It serializes as {"__op":"AddUnique"}, then
 * merges and applies like AddOperation, except that items already in the array are skipped.
 * Presence is judged by indexOf: saved LASObjects match by class and id, and everything else by
 * equals. The objects are kept in insertion order.
 */
package unnamed;

import as.leap.LASObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appends objects to an array field, each only if the array does not hold it yet.
 */
public class AddUniqueOperation implements ResultStep {
    /**
     * Equal duplicates are dropped on construction while the order is kept, e.g. [a, b, a] becomes
     * [a, b].
     */
    private final LinkedHashSet<Object> objects;

    public AddUniqueOperation(Collection<?> objects) {
        this.objects = new LinkedHashSet<Object>();
        if (objects != null) {
            this.objects.addAll(objects);
        }
    }

    @Override
    public Object parseResponse(ObjectEncoder encoder) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("__op", "AddUnique");
        json.put("objects", JsonSerializer.serialize(new ArrayList<Object>(objects), encoder));
        return json;
    }

    @Override
    public ResultStep continueWith(ResultStep previous) {
        if (previous == null) {
            return this;
        }
        if (previous instanceof DeleteOperation) {
            return new SetOperation(new ArrayList<Object>(objects));
        }
        if (previous instanceof SetOperation) {
            return new SetOperation(processObject(previous.getResult(), null, null));
        }
        if (previous instanceof AddUniqueOperation) {
            // Applies this step to a copy of the earlier objects, e.g. [a, b] then [b, c] gives
            // AddUnique [a, b, c].
            List<Object> merged = (List<Object>) processObject(
                    new ArrayList<Object>((Collection) previous.getResult()), null, null);
            return new AddUniqueOperation(merged);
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
        if (oldValue instanceof JSONArray) {
            // The JSON array is turned into a list and merged by the List branch below. The result
            // is then turned back through JsonSerializer with PointerEncoder.
            List<Object> result = (List<Object>) processObject(JsonDecoder.toList(oldValue), object, key);
            return JsonSerializer.serialize(result, PointerEncoder.getInstance());
        }
        if (oldValue instanceof List) {
            List<Object> result = new ArrayList<Object>((List) oldValue);
            for (Object item : objects) {
                // indexOf is used rather than contains, so a saved LASObject matches another
                // instance with the same class and id.
                if (indexOf(result, item) < 0) {
                    result.add(item);
                }
            }
            return result;
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    /**
     * Saved LASObjects count as the same when class and id match; other values by equals.
     */
    static int indexOf(List<?> list, Object value) {
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            // Only a list item that already has an object id is compared by class and id. If the
            // two differ, the item is skipped without an equals check.
            if (item instanceof LASObject && value instanceof LASObject
                    && ((LASObject) item).getObjectId() != null) {
                LASObject a = (LASObject) item;
                LASObject b = (LASObject) value;
                if (a.getClassName().equals(b.getClassName()) && a.getObjectId().equals(b.getObjectId())) {
                    return i;
                }
            } else if (item == null ? value == null : item.equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
