/*
 * Builds an AddUniqueOperation from the encoded "objects" value, after JsonDecoder.toList has
 * turned it into a list.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

final class AddUniqueOperationDecoder implements DecoderRegistry.Decoder {
    @Override
    public ResultStep decode(JSONObject encoded, JsonDecoder decoder) throws JSONException {
        return new AddUniqueOperation(JsonDecoder.toList(encoded.opt("objects")));
    }
}
