/*
 * Decodes a set-add into an ObjectSetState whose first set holds the items of the "objects" array
 * and whose second set is null; duplicates collapse in the HashSet.
 */
package unnamed;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SetAddDecoder implements DecoderRegistry.Decoder {
    @Override
    public ResultStep decode(JSONObject encoded, JsonDecoder decoder) throws JSONException {
        JSONArray objects = encoded.optJSONArray("objects");
        List list = (List) JsonDecoder.toList((Object) objects);
        return new ObjectSetState<>(new HashSet(list), null);
    }
}
