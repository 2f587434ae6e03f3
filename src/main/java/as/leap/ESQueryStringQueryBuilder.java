/*
 * Collects settings through chained calls and renders them in toJson, nesting the fields under a
 * query_string key.
 */
package as.leap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a query_string query from the query text, an optional default field
 * and an optional list of fields.
 */

public class ESQueryStringQueryBuilder extends AbstractESQueryBuilder {
    
    private final String query;
    
    private String defaultFieldName;
    
    private List<String> fieldNames;
    
    public ESQueryStringQueryBuilder(String query) {
        this.query = query;
    }
    
    public ESQueryStringQueryBuilder defaultField(String defaultField){
        this.defaultFieldName = defaultField;
        return this;
    }
    
    /**
     * Fields keep insertion order and duplicates are kept; the list is created on first use.
     */
    public ESQueryStringQueryBuilder field(String field){
        if(fieldNames == null)
            fieldNames = new ArrayList<String>();
        fieldNames.add(field);
        return this;
    }

    /**
     * Example: new ESQueryStringQueryBuilder("foo").defaultField("title").field("a") gives
     * {"query_string":{"query":"foo","default_field":"title","fields":["a"]}}. An unset
     * defaultField and an empty field list are left out.
     */
    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("query", query);
        
        if(defaultFieldName != null)
            jsonObject.put("default_field", defaultFieldName);
        
        if(fieldNames != null && fieldNames.size() > 0){
            JSONArray array = new JSONArray();
            for(String field : fieldNames)
                array.put(field);
            jsonObject.put("fields", array);
        }
        
        // The inner object is wrapped last, so the output always has exactly one top-level key.
        JSONObject object = new JSONObject();
        object.put("query_string", jsonObject);
        
        return object;
    }

}
