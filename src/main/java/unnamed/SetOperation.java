/*
 * A field operation whose result is always the stored value: continueWith drops the previous
 * operation, processObject ignores the old value, and parseResponse serializes the value with the
 * given encoder.
 */
package unnamed;

import as.leap.LASObject;

import org.json.JSONException;

/**
 * Sets a field to a value, replacing any earlier operation.
 */
public class SetOperation implements ResultStep {
    private final Object value;

    public SetOperation(Object value) {
        this.value = value;
    }

    @Override
    public Object parseResponse(ObjectEncoder encoder) throws JSONException {
        return JsonSerializer.serialize(value, encoder);
    }

    @Override
    public ResultStep continueWith(ResultStep previous) {
        return this;
    }

    @Override
    public Object getResult() {
        return value;
    }

    @Override
    public Object processObject(Object oldValue, LASObject object, String key) {
        return value;
    }
}
