package as.leap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a receipt from Google Play
 */
public class LASGooglePlayReceipt extends LASReceipt {

    private String packageName;
    private String token;
    private int purchaseState;
    private String orderId;
    private long purchaseTime;
    private String productId;

    public LASGooglePlayReceipt() {
        // The application context must already be available when this runs.
        this.packageName = LASConfig.getApplicationContext().getPackageName();
        // Purchase state starts at 0 until set.
        this.purchaseState = 0;
    }

    @Override
    String getStore() {
        // Store identifier sent with this receipt.
        return "GooglePlay";
    }

    @Override
    JSONObject toJson() {
        try {
            // Android's JSONObject.put drops a key whose value is null, so unset strings are left
            // out.
            JSONObject receipt = new JSONObject();
            receipt.put("packageName", packageName);
            receipt.put("token", token);
            receipt.put("purchaseState", purchaseState);
            receipt.put("orderId", orderId);
            receipt.put("purchaseTime", purchaseTime);
            receipt.put("productId", productId);
            return receipt;
        } catch (JSONException e) {
            // JSONException is rethrown unchecked, so callers need no catch.
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the package name
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @param packageName set the package name of receipt
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return token
     */
    public String getToken() {
        return token;
    }

    /**
     * @param token set the token of receipt
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return purchase state
     */
    public int getPurchaseState() {
        return purchaseState;
    }

    /**
     * @param purchaseState set purchase state of receipt
     */
    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    /**
     * @return order id
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * @param orderId set order id of receipt
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * @return purchase time
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * @param purchaseTime set purchase time of receipt
     */
    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    /**
     * @return product id
     */
    public String getProductId() {
        return productId;
    }

    /**
     * @param productId set the productId of receipt
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }
}
