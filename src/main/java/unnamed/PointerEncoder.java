/*
 * Encodes a related object as a pointer JSON object holding its type marker, class name and object
 * id, using one shared instance.
 */
package unnamed;

import as.leap.LASObject;
import as.leap.exception.LASExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PointerEncoder implements ObjectEncoder {

    private static final PointerEncoder INSTANCE = new PointerEncoder();


    public static PointerEncoder getInstance(){
        return INSTANCE;
    }

    PointerEncoder(){}

    @Override
    public JSONObject encode(LASObject object) {
        JSONObject json=new JSONObject();
        try {
            // A transient object yields an empty JSON object instead of a pointer.
            if(!object.isTransient()){
                json.put("__type","Pointer");
                json.put("className", object.getClassName());
                json.put("objectId",object.getObjectId());
            }
        }catch (JSONException e){
            throw LASExceptionHandler.encodeJsonError("Related Object",e);
        }
        return json;
    }
}
