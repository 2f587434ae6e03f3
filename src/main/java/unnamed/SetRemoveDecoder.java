/*
 * Mirror of SetAddDecoder: the items of the "objects" array go into the second set of an
 * ObjectSetState, the first being null, and duplicates collapse in the HashSet.
 */
package unnamed;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SetRemoveDecoder implements DecoderRegistry.Decoder {
    @Override
    public ResultStep decode(JSONObject encoded, JsonDecoder decoder) throws JSONException {
        JSONArray objects = encoded.optJSONArray("objects");
        List list = (List) JsonDecoder.toList((Object) objects);
        return new ObjectSetState<>(null, new HashSet(list));
    }
}
