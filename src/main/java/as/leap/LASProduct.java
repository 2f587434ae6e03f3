package as.leap;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *
 * This entity represents a product that can be purchased.
 *
 */
public class LASProduct {
    /**
     * The type of product(InApp).
     */
    public static final String TYPE_IN_APP = "inapp";

    /**
     * The type of product(Subscription).
     */
    public static final String TYPE_SUBS = "subs";
    /**
     * The default currency.
     */
    public static final String DEFAULT_CURRENCY = "USD";
    /**
     * Product identifier.
     */
    private String productId;
    /**
     * The type of product.
     */
    private String type;
    /**
     * The price amount of product.
     */
    private long priceAmount;
    /**
     * See ISO 4217 for a list of currency codes.
     */
    private String priceCurrency;
    /**
     * The title of product.
     */
    private String title;
    /**
     * The description for product.
     */
    private String description;


    public LASProduct(String productId, @Type String type, long priceAmount,
                            String priceCurrency, String title, String description) {

        this.productId = productId;
        this.type = type;
        this.priceAmount = priceAmount;
        this.priceCurrency = priceCurrency;
        this.title = title;
        this.description = description;
    }

    /**
     * Create a new product with the specified productId and type.
     * @param productId The productId for product.
     * @param type The type of product.
     */
    public LASProduct(String productId, @Type String type) {
        // The price defaults to 0 in DEFAULT_CURRENCY ("USD"); title and description stay null
        // until set.
        this(productId, type, 0, DEFAULT_CURRENCY, null, null);
    }

    /**
     * Create a new product with specified productId, type, priceAmount and priceCurrency.
     * @param productId The productId for product.
     * @param type The type of product.
     * @param priceAmount The price of product.
     * @param priceCurrency The currency of product.
     */
    public LASProduct(String productId, @Type String type, long priceAmount,
                      String priceCurrency) {

        // Title and description stay null until their setters are called.
        this(productId, type, priceAmount, priceCurrency, null, null);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public long getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(long priceAmount) {
        this.priceAmount = priceAmount;
    }

    public String getType() {
        return type;
    }

    public void setType(@Type String type) {
        this.type = type;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * The type of product.
     */
    @StringDef({TYPE_IN_APP, TYPE_SUBS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}
}
