package unnamed;

import as.leap.LASObject;

import org.json.JSONObject;

/**
 * An interface to encode objects into JSON.
 */
public interface ObjectEncoder
{
    /**
     * A method to encode a specified LASObject into a json object.
     *
     * @param object the LASObject to be encoded
     */
    JSONObject encode(LASObject object);
}
