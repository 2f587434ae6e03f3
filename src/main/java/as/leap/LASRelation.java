package as.leap;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ObjectSetState;

/**
 * A many-to-many relation held in one field of a parent object. Adding and removing objects
 * records a relation operation on the parent; the related objects are read with getQuery.
 */
public class LASRelation<T extends LASObject> {
    private LASObject parent;
    private String key;
    private String targetClass;

    public LASRelation(LASObject parent, String key) {
        this.parent = parent;
        this.key = key;
    }

    /**
     * A relation with no parent yet; add, remove and getQuery need setParent first.
     */
    public LASRelation(String targetClass) {
        this.targetClass = targetClass;
    }

    void setParent(LASObject parent, String key) {
        this.parent = parent;
        this.key = key;
    }

    public String getTargetClass() {
        return targetClass;
    }

    /**
     * The first class name fixes the target. The same name again does nothing, and a different one
     * throws.
     */
    public void setTargetClass(String className) {
        if (targetClass == null) {
            targetClass = className;
        } else if (!targetClass.equals(className)) {
            throw new IllegalArgumentException("Related object must be of class " + targetClass
                    + ", but " + className + " was passed in.");
        }
    }

    public void add(T object) {
        // First set adds, second removes; one object per operation.
        parent.applyOperation(key, new ObjectSetState<T>(Collections.singleton(object), null));
    }

    public void remove(T object) {
        parent.applyOperation(key, new ObjectSetState<T>(null, Collections.singleton(object)));
    }

    /**
     * @return a query for the objects in this relation
     */
    public LASQuery<T> getQuery() {
        // Without a known target class, the query runs on the parent's class name.
        LASQuery<T> query = LASQuery.getQuery(targetClass != null ? targetClass : parent.getClassName());
        query.whereRelatedTo(parent, key);
        return query;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("__type", "Relation");
            // org.json drops a key put with null, so a relation with no target class has no
            // "className".
            json.put("className", targetClass);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json;
    }
}
