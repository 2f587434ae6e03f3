/*
 * Builds an AddOperation from the encoded object's raw "objects" value, which is null when that
 * key is missing.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

final class AddOperationDecoder implements DecoderRegistry.Decoder {
    @Override
    public ResultStep decode(JSONObject encoded, JsonDecoder decoder) throws JSONException {
        return new AddOperation(encoded.opt("objects"));
    }
}
