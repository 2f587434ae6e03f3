/*
 * Wraps the encoded object's raw "objects" value, null when absent, in a CollectionValue without
 * converting it.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

final class CollectionValueDecoder implements DecoderRegistry.Decoder {
    @Override
    public ResultStep decode(JSONObject encoded, JsonDecoder decoder) throws JSONException {
        return new CollectionValue(encoded.opt("objects"));
    }
}
