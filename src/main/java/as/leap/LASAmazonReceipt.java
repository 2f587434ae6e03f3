/*
 * Holds an Amazon purchase as a user id and receipt id; toJson writes both under fixed keys and
 * getStore names the store.
 */
package as.leap;

import org.json.JSONException;
import org.json.JSONObject;

public class LASAmazonReceipt extends LASReceipt {

    private String userId;

    private String receiptId;

    /**
     * Leaves both ids null until the setters run.
     */
    public LASAmazonReceipt() {
    }

    public LASAmazonReceipt(String user, String receipt) {
        this.userId = user;
        this.receiptId = receipt;
    }

    @Override
    JSONObject toJson() {

        JSONObject ret = new JSONObject();

        try {

            // With org.json, putting a null value removes the key, so an unset id is left out of
            // the object.
            ret.put("userId", userId);
            ret.put("receiptId", receiptId);

        } catch (JSONException e) {
            // Wraps the checked JSONException so toJson declares none.
            throw new RuntimeException(e);
        }

        return ret;
    }

    @Override
    String getStore() {
        return "Amazon";
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }
}
