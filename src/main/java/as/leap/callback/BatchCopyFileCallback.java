/*
 * Final internalDone forwards the JSONArray result and any error unchanged to the abstract done
 * that subclasses implement.
 */
package as.leap.callback;

import as.leap.exception.LASException;

import org.json.JSONArray;

public abstract class BatchCopyFileCallback extends LASCallback<JSONArray> {
    @Override
    public final void internalDone(JSONArray files, LASException e){
        done(files, e);
    }

    public abstract void done(JSONArray files, LASException e);

}
