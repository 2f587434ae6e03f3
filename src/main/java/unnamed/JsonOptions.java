package unnamed;

import as.leap.LASObject;

import org.json.JSONObject;

/**
 * The encoder used for query conditions and config values: related objects are written as
 * pointers, and an unsaved object cannot be referred to.
 */
public class JsonOptions extends PointerEncoder {

    private static final JsonOptions INSTANCE = new JsonOptions();

    public static JsonOptions getInstance() {
        return INSTANCE;
    }

    private JsonOptions() {
    }

    @Override
    public JSONObject encode(LASObject object) {
        // An unsaved object cannot be written as a pointer, so it is rejected before super builds
        // one.
        if (object.isTransient()) {
            throw new IllegalArgumentException("Cannot encode an unsaved LASObject.");
        }
        return super.encode(object);
    }
}
