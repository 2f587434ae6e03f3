/*
 * Holds a pending "add this amount" change to one numeric field. parseResponse writes it as an
 * Increment op, continueWith folds it into the change already queued for the same key, and
 * processObject applies it to the field's current value.
 */
package unnamed;

import as.leap.LASObject;
import as.leap.utils.LASUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds an amount to a number field.
 */
public class IncrementOperation implements ResultStep {
    private final Number amount;

    public IncrementOperation(Number amount) {
        this.amount = amount;
    }

    @Override
    public Object parseResponse(ObjectEncoder encoder) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("__op", "Increment");
        json.put("amount", amount);
        return json;
    }

    @Override
    public ResultStep continueWith(ResultStep previous) {
        if (previous == null) {
            return this;
        }
        // A deleted field has no value to add to, so the result is a plain set of the amount.
        if (previous instanceof DeleteOperation) {
            return new SetOperation(amount);
        }
        // A pending set of 5 followed by an increment of 2 collapses into a set of 7.
        if (previous instanceof SetOperation) {
            Object value = previous.getResult();
            if (!(value instanceof Number)) {
                throw new IllegalArgumentException("You cannot increment a non-number.");
            }
            return new SetOperation(LASUtils.addNumbers((Number) value, amount));
        }
        // Two increments merge into one: an increment of 3 followed by one of 4 becomes an
        // increment of 7.
        if (previous instanceof IncrementOperation) {
            return new IncrementOperation(LASUtils.addNumbers((Number) previous.getResult(), amount));
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    @Override
    public Object getResult() {
        return amount;
    }

    @Override
    public Object processObject(Object oldValue, LASObject object, String key) {
        // An absent field counts as zero, so the amount itself becomes the new value.
        if (oldValue == null) {
            return amount;
        }
        if (!(oldValue instanceof Number)) {
            throw new IllegalArgumentException("You cannot increment a non-number.");
        }
        return LASUtils.addNumbers((Number) oldValue, amount);
    }
}
