/*
 * Static map from operation name to a Decoder that rebuilds the ResultStep from its JSON form.
 * initialize fills the map and get looks a name up, returning null for any name not registered,
 * including every name before initialize has run.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decoders of the field operations by their "__op" name.
 */
public final class DecoderRegistry {

    public interface Decoder {
        ResultStep decode(JSONObject encoded, JsonDecoder decoder) throws JSONException;
    }

    /**
     * A ConcurrentHashMap lets get run on other threads while decoders are registered; registering
     * a name again replaces the earlier decoder.
     */
    private static final Map<String, Decoder> decoders = new ConcurrentHashMap<String, Decoder>();

    private DecoderRegistry() {
    }

    public static void initialize() {
        register("Add", new AddOperationDecoder());
        register("AddUnique", new AddUniqueOperationDecoder());
        register("Remove", new CollectionValueDecoder());
        register("AddRelation", new SetAddDecoder());
        register("RemoveRelation", new SetRemoveDecoder());
        register("Delete", new Decoder() {
            @Override
            public ResultStep decode(JSONObject encoded, JsonDecoder decoder) throws JSONException {
                // Delete carries no data, so the shared instance is returned.
                return DeleteOperation.getInstance();
            }
        });
        register("Increment", new Decoder() {
            @Override
            public ResultStep decode(JSONObject encoded, JsonDecoder decoder) throws JSONException {
                // The "amount" value must be present and a Number: get throws JSONException when
                // it is missing, and the cast fails on any other type.
                return new IncrementOperation((Number) encoded.get("amount"));
            }
        });
    }

    static void register(String op, Decoder decoder) {
        decoders.put(op, decoder);
    }

    public static Decoder get(String op) {
        return decoders.get(op);
    }
}
