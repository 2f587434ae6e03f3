/*
 * Key that identifies a value by an MD5 digest of its JSON encoding, wrapped under "object" with
 * pointers encoded through PointerEncoder. Two keys are equal when their digests match.
 */
package unnamed;

import as.leap.utils.Md5;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHashKey {

    private String digest;

    private JSONObject payload = new JSONObject();

    public JsonHashKey(Object value) throws JSONException {
        payload.put("object",
                JsonSerializer.encode(value, PointerEncoder.getInstance()));
        digest = Md5.encode(payload.toString());
    }

    @Override
    public boolean equals(Object object) {
        boolean result;
        // For null or any other type, Object.equals compares identity, which is false here.
        if (object == null || !(object instanceof JsonHashKey)) {
            result = super.equals(object);
        } else {
            JsonHashKey target = (JsonHashKey) object;
            result = this.digest.equals(target.digest);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // must agree with equals, which compares digests
        return digest == null ? 0 : digest.hashCode();
    }
}
