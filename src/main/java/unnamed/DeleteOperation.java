/*
 * Singleton ResultStep for the Delete field operation. It encodes as {"__op":"Delete"}, replaces
 * whatever operation came before it in continueWith, and yields null both as its result and when
 * applied to a value.
 */
package unnamed;

import as.leap.LASObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes a field, replacing any earlier operation.
 */
public class DeleteOperation implements ResultStep {
    private static final DeleteOperation INSTANCE = new DeleteOperation();

    public static DeleteOperation getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to get one.
     */
    private DeleteOperation() {
    }

    @Override
    public Object parseResponse(ObjectEncoder encoder) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("__op", "Delete");
        return json;
    }

    @Override
    public ResultStep continueWith(ResultStep previous) {
        return this;
    }

    @Override
    public Object getResult() {
        return null;
    }

    @Override
    public Object processObject(Object oldValue, LASObject object, String key) {
        return null;
    }
}
