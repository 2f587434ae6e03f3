package unnamed;

import as.leap.LASObject;

import org.json.JSONObject;

/**
 * A shared stateless instance. Any encode call throws, because LASObjects must not be encoded in
 * this context.
 */
public class NoLasObjectJsonEncoder implements ObjectEncoder {
    private final static NoLasObjectJsonEncoder instance = new NoLasObjectJsonEncoder();

    private NoLasObjectJsonEncoder() {
    }

    public static NoLasObjectJsonEncoder getInstance() {
        return instance;
    }

    /** Encodes an object into a json, but no LASObject is allowed */
    @Override
    public JSONObject encode(LASObject o) {
        throw new IllegalArgumentException("LASObjects not allowed here.");
    }
}
