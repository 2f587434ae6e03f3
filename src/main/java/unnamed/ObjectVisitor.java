package unnamed;

import as.leap.LASObject;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Walks a value graph (maps, collections, JSON objects and arrays, and optionally the fields of
 * LASObjects), handing every node to visit. The walk ends as soon as visit returns false.
 */
public abstract class ObjectVisitor {
    private boolean includeRoot;
    private boolean traverseObjects;

    public ObjectVisitor() {
    }

    protected abstract boolean visit(Object node);

    public ObjectVisitor setIncludeRoot(boolean includeRoot) {
        this.includeRoot = includeRoot;
        return this;
    }

    public ObjectVisitor setTraverseObjects(boolean traverseObjects) {
        this.traverseObjects = traverseObjects;
        return this;
    }

    /**
     * Walks the graph under root, root itself visited only when includeRoot is set.
     */
    public void traverse(Object root) {
        // Each call starts with a new seen map, so objects entered in an earlier traverse are
        // entered again. Identity, not equals, decides what counts as seen.
        walk(root, includeRoot, new IdentityHashMap<LASObject, LASObject>());
    }

    /**
     * Returns false once visit has asked to stop. Every caller passes that up at once, so nothing
     * more is visited anywhere.
     */
    private boolean walk(Object node, boolean visitNode, IdentityHashMap<LASObject, LASObject> seen) {
        if (visitNode && !visit(node)) {
            return false;
        }
        // An LASObject is still handed to visit when traverseObjects is off; only its fields are
        // skipped.
        if (node instanceof LASObject) {
            // Objects are entered once, so reference cycles between objects end.
            if (!traverseObjects || seen.put((LASObject) node, (LASObject) node) != null) {
                return true;
            }
            for (Object outcome : LASObject.getFields((LASObject) node).values()) {
                // Every field value is cast to Outcome, so a field held in any other form throws
                // ClassCastException here.
                if (!walk(((Outcome) outcome).getResult(), true, seen)) {
                    return false;
                }
            }
        } else if (node instanceof Map) {
            for (Object value : ((Map) node).values()) {
                if (!walk(value, true, seen)) {
                    return false;
                }
            }
        } else if (node instanceof Collection) {
            for (Object value : (Collection) node) {
                if (!walk(value, true, seen)) {
                    return false;
                }
            }
        } else if (node instanceof JSONObject) {
            JSONObject json = (JSONObject) node;
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                if (!walk(json.opt(keys.next()), true, seen)) {
                    return false;
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                if (!walk(array.opt(i), true, seen)) {
                    return false;
                }
            }
        }
        return true;
    }
}
