/*
 * Base for search query builders that render themselves as a JSON object.
 */
package as.leap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractESQueryBuilder {

    protected abstract JSONObject toJson() throws JSONException;
    
}
