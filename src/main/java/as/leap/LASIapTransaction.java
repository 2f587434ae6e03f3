/*
 * Mutable value holder for one in-app purchase: product, order, payment source, purchase type,
 * price and an optional virtual-currency amount. The two shorter constructors chain into the
 * six-argument one, which always sets the payment source to google_play; any other source has to
 * be set afterwards with setPaySource. The Type annotation is kept only in source, so it limits
 * type to "inapp" or "subs" for lint checks and nothing checks it at run time.
 */
package as.leap;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Transaction class represents an In-app Transaction.
 */
public class LASIapTransaction {

    /**
     * Payment source keys for paySource; setPaySource accepts any string, so these are conventions
     * rather than an enforced set.
     */
    public static final String PAYSOURCE_GOOGLE_PLAY = "google_play";
    public static final String PAYSOURCE_AMAZON_STORE = "amazon_store";
    public static final String PAYSOURCE_ALIPAY = "alipay";
    public static final String PAYSOURCE_PALPAY = "palpay";
    public static final String TYPE_IN_APP = "inapp";
    public static final String TYPE_SUBS = "subs";
    /**
     * Used by the two-argument constructor, together with a price amount of 0.
     */
    public static final String DEFAULT_CURRENCY = "USD";

    /**
     * Lets tools flag any string other than the two type constants passed to the constructors or
     * setType.
     */
    @StringDef({TYPE_IN_APP,TYPE_SUBS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type{}

    private String productId;
    private String orderId;
    private String paySource;
    private String type;
    private String title;
    private String description;
    private long priceAmount;
    private String priceCurrency;
    /**
     * Starts false and has only a package-private setter, so code outside this package can read
     * the flag but not change it; virtualCurrencyAmount starts at 0.
     */
    private boolean virtualCurrency;
    private long virtualCurrencyAmount;

    public LASIapTransaction(@NonNull String productId,@Type String type,long priceAmount,String priceCurrency,String title,String description){
        this.productId = productId;
        this.type = type;
        this.priceAmount = priceAmount;
        this.priceCurrency = priceCurrency;
        this.title = title;
        this.description = description;
        this.paySource = PAYSOURCE_GOOGLE_PLAY;
    }

    /**
     * Example: new LASIapTransaction("gem_pack", TYPE_IN_APP, 99, "EUR") gives a null title and
     * description and a pay source of google_play.
     */
    public LASIapTransaction(@NonNull String productId,@Type String type,long priceAmount,String priceCurrency){
        this(productId,type,priceAmount,priceCurrency,null,null);
    }

    /**
     * Example: new LASIapTransaction("sub_month", TYPE_SUBS) has price 0, currency "USD" and a
     * null title and description.
     */
    public LASIapTransaction(@NonNull String productId,@Type String type){
        this(productId,type,0,DEFAULT_CURRENCY,null,null);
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

    public String getPaySource() {
        return paySource;
    }

    public void setPaySource(String paySource) {
        this.paySource = paySource;
    }

    public boolean isVirtualCurrency() {
        return virtualCurrency;
    }

    void setVirtualCurrency(boolean virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public long getVirtualCurrencyAmount() {
        return virtualCurrencyAmount;
    }

    public void setVirtualCurrencyAmount(long virtualCurrencyAmount) {
        this.virtualCurrencyAmount = virtualCurrencyAmount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
