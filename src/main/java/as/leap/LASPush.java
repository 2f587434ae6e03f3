/*
 * Builds the JSON body of a push request from two parts: a target, set by setQuery or by
 * setChannel/setChannels, and a payload kept in customFields, set by setData and setMessage.
 * toJSONObjectForSending turns the target into a "where" condition and wraps the payload in a
 * one-element "data" array through addPayload and addDeviceMessage. setChannel and setChannels
 * null the query, while setQuery empties the channels. If both a query and channels are present,
 * the query wins.
 */
package as.leap;

import as.leap.exception.LASExceptionHandler;
import as.leap.utils.Validator;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonSerializer;
import unnamed.NoLasObjectJsonEncoder;

/**
 * Builds a push request.
 */
public class LASPush {
    /**
     * The payload for devices. setData stores the caller's object by reference, so a later
     * setMessage writes "alert" into that same object.
     */
    private JSONObject customFields;

    /**
     * The explicit installation target; it takes precedence over channels when encoding.
     */
    private LASQuery<LASInstallation> query;
    /**
     * Null until a channel setter first runs; after setQuery it stays a live but empty set.
     */
    private Set<String> channels;
    private ExpirationTimeType expirationTimeType = ExpirationTimeType.NEVER;
    private PushTimeType pushTimeType = PushTimeType.NOW;
    /**
     * Sends the push to the installations matching the given query (see {@link LASInstallation}).
     */
    public void setQuery(LASQuery<LASInstallation> query) {

        Validator.assertNotNull(query, "Query", true);
        // Rejects queries over any other class, as the message states.
        if (!query.getClassName().equals(LASObject.getClassNameOf(LASInstallation.class))) {
            throw new RuntimeException("Can only push to a query for Installations.");
        }
        // The set is emptied rather than nulled, and the query assigned below wins in
        // toJSONObjectForSending anyway.
        if (null != channels) {
            channels.clear();
        }
        this.query = query;

    }


    /**
     * Set the data for push.
     *
     * @param data The data you want to send to client.
     */
    public void setData(JSONObject data) {
        customFields = data;
    }

    /**
     * Set the message for push.
     *
     * @param message The content of the message you want to push.
     */
    public void setMessage(String message) {
        // Creates the payload on demand so a message can be set without setData; calling setData
        // afterwards replaces the whole object and drops this alert.
        if(null == customFields)
            customFields = new JSONObject();
        try{
            customFields.put("alert", message);
        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("setMessage", e);
        }
    }

    /**
     * Sends the push to a particular channel.
     *
     * @param channel  The channel to push to.
     */
    public void setChannel(String channel) {
        Validator.assertNotNull(channel, "Channel", false);
        // resetChannels discards earlier channels, so this replaces rather than adds; nulling the
        // query makes the channels the target.
        resetChannels();
        this.channels.add(channel);
        this.query = null;
    }

    /**
     * Sends the push to a set of channels.
     *
     * @param channels The channels to push to.
     */
    public void setChannels(Collection<String> channels) {
        Validator.assertNotNull(channels, "Channels", false);

        // Every element is checked before the set is touched, so a null entry leaves the previous
        // channels unchanged.
        for (String channel : channels) {
            Validator.assertNotNull(channel, "Channel", false);
        }

        resetChannels();
        this.channels.addAll(channels);
        this.query = null;
    }

    /**
     * Creates the set on first use and empties it on later calls, so both channel setters replace
     * earlier channels.
     */
    private void resetChannels() {
        if (null == channels){
            channels = new HashSet<String>();
        } else {
            channels.clear();
        }
    }

    /**
     * Encode the push info into a JsonObject.
     * @return The JsonObject to send.
     */
    public JSONObject toJSONObjectForSending() {
        // Result shape: {"where": {...}, "data":
        // [{"deviceType":"android","messageType":"json","value":{"customFields":...}}]}; "where"
        // is left out when neither a query nor channels are set.
        JSONObject json = new JSONObject();
        if (null != query) {
            JSONObject where = (JSONObject)JsonSerializer.encode(query.getConditions(), NoLasObjectJsonEncoder.getInstance());
            try {
                json.put("where", where);

            } catch (JSONException e) {
                throw LASExceptionHandler.encodeJsonError("where", e);
            }

        } else if (null != channels) {
            // Channels are expressed as an installation query whose "channels" key is matched with
            // whereContainedIn against the set, so both targets produce the same "where" form.
            LASQuery<LASInstallation> channelQuery = LASQuery.getQuery(LASInstallation.class);
            channelQuery.whereContainedIn("channels", channels);
            JSONObject where = (JSONObject)JsonSerializer.encode(channelQuery.getConditions(), NoLasObjectJsonEncoder.getInstance());

            try {
                json.put("where", where);

            } catch (JSONException e) {
                throw LASExceptionHandler.encodeJsonError("where", e);
            }
        }

        JSONArray data = new JSONArray();
        addPayload(data);

        try {
            json.put("data", data);

        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("data", e);
        }

        return json;
    }

    private void addPayload(JSONArray json) {
        addDeviceMessage(json);
    }

    private void addDeviceMessage(JSONArray json) {
        // Builds the single Android message. If customFields is still null, org.json's put removes
        // the key, leaving "value" as an empty object.
        JSONObject msgJSON = null;
        msgJSON = new JSONObject();
        JSONObject message = new JSONObject();

        try {
            message.put("deviceType", "android");

        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("deviceType", e);
        }

        try {
            message.put("messageType", "json");

        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("messageType", e);
        }

        JSONObject value = new JSONObject();

        try {
            value.put("customFields", customFields);

        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("customFields", e);
        }

        try {
            message.put("value", value);

        } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("value", e);
        }

        json.put(message);

    }

    /**
     * Each constant carries the lowercase wire string returned by getValue.
     */
    public enum ExpirationTimeType {
        TIME("time"),
        NEVER("never"),
        INTERVAL("interval");
        private String value;
        ExpirationTimeType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum PushTimeType {
        TIME("time"),
        NOW("now");

        private String value;
        PushTimeType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
    public enum ExpirationUnits {
        HOURS("hours") ,
        DAYS("days");
        private String value;
        ExpirationUnits(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
