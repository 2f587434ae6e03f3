package as.leap;

public class LASGameProduct extends LASProduct {

    /**
     * Stays 0 until set; no constructor sets it.
     */
    private int virtualCurrencyAmount;
    /**
     * Stays null until set; no constructor sets it.
     */
    private String mission;

    public LASGameProduct(String productId, String type, long priceAmount,
                          String priceCurrency, String title, String description) {
        super(productId, type, priceAmount, priceCurrency, title, description);
    }

    public LASGameProduct(String productId, String type) {
        super(productId, type);
    }

    public LASGameProduct(String productId, String type, long priceAmount, String priceCurrency) {
        super(productId, type, priceAmount, priceCurrency);
    }

    /**
     * Get virtual currency amount of this product. If this is a virtual item, this will be the
     * number of items received.
     *
     * @return Virtual currency amount of this product.
     */
    public int getVirtualCurrencyAmount() {
        return virtualCurrencyAmount;
    }

    /**
     * Set virtual currency amount of this product. If you are selling virtual items, this will be
     * the number of items received.
     *
     * @param virtualCurrencyAmount Virtual currency amount of this product.
     */
    public void setVirtualCurrencyAmount(int virtualCurrencyAmount) {
        // For virtual items this is the number of items received, not a currency sum.
        this.virtualCurrencyAmount = virtualCurrencyAmount;
    }

    /**
     * Get mission name.
     *
     * @return Name of mission name
     */
    public String getMission() {
        return mission;
    }

    /**
     * Set mission name of this product. Mission name serve distinct mission
     * player pursuing in order to earn rewards.
     *
     * @param mission Mission name of this product.
     */
    public void setMission(String mission) {
        this.mission = mission;
    }
}
