/*
 * Visitor that gathers what a save must handle, recursing through LASObject.collectSavableGraph.
 * Files with no URL are added to files. For each object, every field value is passed to
 * collectSavableGraph before the object itself is added to ordered, and only if it is deeply
 * dirty. The visited and ancestors maps are copied rather than modified when descending, so each
 * branch keeps its own view. An object without an id that reappears among its own ancestors is a
 * cycle and throws.
 */
package unnamed;

import android.text.TextUtils;

import as.leap.LASFile;
import as.leap.LASObject;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

public final class SaveCollector extends ObjectVisitor {
    final List files;
    final IdentityHashMap visited;
    final IdentityHashMap ancestors;
    final List ordered;

    public SaveCollector(List files, IdentityHashMap visited, IdentityHashMap ancestors, List ordered) {
        this.files = files;
        this.visited = visited;
        this.ancestors = ancestors;
        this.ordered = ordered;
    }

    @Override
    protected boolean visit(Object node) {
        if (node instanceof LASFile) {
            LASFile file = (LASFile) node;
            if (TextUtils.isEmpty(file.getUrl())) {
                files.add(file);
            }
        } else if (node instanceof LASObject) {
            // Check precondition:
            // 1. Have we visited this node yet?
            // 2. Is there not a circular dependency?
            LASObject object = (LASObject) node;
            IdentityHashMap currentVisited = visited;
            IdentityHashMap currentAncestors = ancestors;
            {
                IdentityHashMap nextAncestors;
                // Only objects with an empty id are tracked as ancestors. An object that already
                // has an id starts an empty ancestor set, so cycles passing through it are not
                // reported.
                if (TextUtils.isEmpty(object.getObjectId())) {
                    if (ancestors.containsKey(object)) {
                        throw new RuntimeException("Found a circular dependency while saving.");
                    }

                    nextAncestors = new IdentityHashMap(ancestors);
                    nextAncestors.put(object, object);
                } else {
                    nextAncestors = new IdentityHashMap();
                }

                currentAncestors = nextAncestors;
            }

            // A repeat visit returns early, so the object is neither walked again nor added twice
            // along this path.
            if (!currentVisited.containsKey(object)) {
                currentVisited = new IdentityHashMap(visited);
                currentVisited.put(object, object);
            } else {
                return true;
            }
            Iterator iterator = LASObject.getFields(object).keySet().iterator();
            while (iterator.hasNext()) {
                String fieldName = (String) iterator.next();
                IdentityHashMap nextVisited = currentVisited;
                IdentityHashMap nextAncestors = currentAncestors;
                // Field entries are Outcome wrappers; the raw value is unwrapped before recursing.
                Object value = ((Outcome) LASObject.getFields(object).get(fieldName)).getResult();
                LASObject.collectSavableGraph(value, ordered, files, nextVisited, nextAncestors);
            }
            if (object.isDirtyDeep(false)) {
                ordered.add(object);
            }
        }
        return true;
    }
}
