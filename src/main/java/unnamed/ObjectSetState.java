/*
 * Records objects to add to and remove from a relation field. parseResponse sends an AddRelation
 * op, a RemoveRelation op, or a Batch of both. continueWith merges it with an earlier relation
 * change on the same key, and processObject supplies the relation object kept as the field's
 * value.
 */
package unnamed;

import as.leap.LASObject;
import as.leap.LASRelation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The relation operation: objects added to and removed from a relation field. Sent as AddRelation,
 * RemoveRelation, or a Batch of both.
 */
public class ObjectSetState<T extends LASObject> implements ResultStep {
    private final Set<T> additions;
    private final Set<T> removals;

    public ObjectSetState(Set<T> additions, Set<T> removals) {
        // A null set becomes an empty set, so the other methods never have to check for null.
        this.additions = additions != null ? additions : new HashSet<T>();
        this.removals = removals != null ? removals : new HashSet<T>();
    }

    private JSONObject encodeOp(String op, Set<T> objects, ObjectEncoder encoder) throws JSONException {
        JSONArray array = new JSONArray();
        for (T object : objects) {
            array.put(encoder.encode(object));
        }
        JSONObject json = new JSONObject();
        json.put("__op", op);
        json.put("objects", array);
        return json;
    }

    @Override
    public Object parseResponse(ObjectEncoder encoder) throws JSONException {
        // An empty side is left out. With both sides empty the method returns null, and with both
        // present it wraps them in a Batch.
        JSONObject adds = additions.isEmpty() ? null : encodeOp("AddRelation", additions, encoder);
        JSONObject removes = removals.isEmpty() ? null : encodeOp("RemoveRelation", removals, encoder);
        if (adds != null && removes != null) {
            JSONObject json = new JSONObject();
            json.put("__op", "Batch");
            json.put("ops", new JSONArray().put(adds).put(removes));
            return json;
        }
        return adds != null ? adds : removes;
    }

    @Override
    public ResultStep continueWith(ResultStep previous) {
        if (previous == null) {
            return this;
        }
        // The later change wins. With previous adds {A} and removes {B}, and this change adding
        // {B} and removing {C}, the result adds {A, B} and removes {C}.
        if (previous instanceof ObjectSetState) {
            ObjectSetState<T> prev = (ObjectSetState<T>) previous;
            Set<T> adds = new HashSet<T>(prev.additions);
            Set<T> removes = new HashSet<T>(prev.removals);
            // Matching is done by class and id rather than by identity, so two instances of the
            // same stored object cancel each other.
            removeAll(adds, removals);
            removeAll(removes, additions);
            adds.addAll(additions);
            removes.addAll(removals);
            return new ObjectSetState<T>(adds, removes);
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    /**
     * Removes from the set every object that matches one of the given objects by class and id.
     */
    private static <T extends LASObject> void removeAll(Set<T> set, Set<T> objects) {
        Iterator<T> iterator = set.iterator();
        while (iterator.hasNext()) {
            if (AddUniqueOperation.indexOf(new ArrayList<T>(objects), iterator.next()) >= 0) {
                iterator.remove();
            }
        }
    }

    @Override
    public Object getResult() {
        // Only the additions are reported as the result; removals are not included.
        return additions;
    }

    @Override
    public Object processObject(Object oldValue, LASObject object, String key) {
        LASRelation<T> relation;
        // An existing relation is reused, a missing one is created bound to this object and key,
        // and any other value is rejected.
        if (oldValue instanceof LASRelation) {
            relation = (LASRelation<T>) oldValue;
        } else if (oldValue == null) {
            relation = new LASRelation<T>(object, key);
        } else {
            throw new IllegalArgumentException("Operation is invalid after previous operation.");
        }
        // The relation itself is returned. The additions and removals only pass their class names
        // to it here.
        for (T item : additions) {
            relation.setTargetClass(item.getClassName());
        }
        for (T item : removals) {
            relation.setTargetClass(item.getClassName());
        }
        return relation;
    }
}
