/*
 * Builds payment analytics records for one of four billing stages and turns them into JSON for
 * upload. The four package-private factories differ only in the Status they pass, and all of them
 * go through create, which checks the required fields before copying the arguments into a new
 * instance. No field is changed after create. toJson adds device, installation, user and app data
 * at the moment it is called, not when the payment is created.
 */
package as.leap;

import as.leap.utils.DeviceInfo;
import as.leap.utils.JSONDelegate;
import as.leap.utils.LASUtils;
import as.leap.utils.ManifestInfo;
import as.leap.utils.Validator;

import java.util.Date;

import org.json.JSONObject;

public class Payment extends EventuallyDTO{

    private String productId;
    private String type;
    /**
     * Checked in create to be zero or more. Zero is accepted, and no currency unit is applied
     * here.
     */
    private long priceAmount;
    private String priceCurrency;

    private String title;
    private String description;

    /**
     * Each factory passes a fixed constant, so this field is never null on built instances. toJson
     * calls status.get() without a null check.
     */
    private Status status;
    private String sessionId;

    private String paySource;    //付费点

    /**
     * Decides whether toJson writes the virtual-currency keys. virtualCurrencyAmount and mission
     * are stored either way but are only serialized when this is true.
     */
    private boolean virtualCurrency;
    private long virtualCurrencyAmount;
    private String mission;
    private String transactionId;

    /**
     * Records the start of a billing request with status code "0". The remaining factories take
     * the same arguments in the same order.
     */
    static Payment createStart(String transactionId,String productId, String type, String title, String description,
                               long priceAmount, String priceCurrency, String sessionId,String paySource,
                               boolean virtualCurrency,long virtualCurrencyAmount,String mission) {

        return create(transactionId,productId, type, title, description, priceAmount,priceCurrency, Status.BILLING_REQUEST_START, sessionId, paySource,
                virtualCurrency,virtualCurrencyAmount,mission);
    }

    static Payment createSuccess(String transactionId,String productId, String type, String title, String description,
                                 long priceAmount, String priceCurrency,String sessionId,String paySource,
                                 boolean virtualCurrency,long virtualCurrencyAmount,String mission) {

        return create(transactionId,productId, type, title, description, priceAmount,priceCurrency, Status.BILLING_RESPONSE_RESULT_OK, sessionId, paySource,
                virtualCurrency,virtualCurrencyAmount,mission);
    }

    static Payment createError(String transactionId,String productId, String type, String title, String description,
                               long priceAmount, String priceCurrency, String sessionId,String paySource,
                               boolean virtualCurrency,long virtualCurrencyAmount,String mission) {

        return create(transactionId,productId, type, title, description, priceAmount,priceCurrency, Status.BILLING_RESPONSE_RESULT_ERROR, sessionId, paySource,
                virtualCurrency,virtualCurrencyAmount,mission);
    }

    static Payment createCanceled(String transactionId,String productId, String type, String title, String description,
                                  long priceAmount, String priceCurrency,String sessionId,String paySource,
                                  boolean virtualCurrency,long virtualCurrencyAmount,String mission) {

        return create(transactionId,productId, type, title, description,priceAmount,priceCurrency,
                Status.BILLING_RESPONSE_RESULT_USER_CANCELED, sessionId, paySource,
                virtualCurrency,virtualCurrencyAmount,mission);
    }

    /**
     * productId, type, priceCurrency and paySource are checked for null, and priceAmount is
     * checked for a negative value, before any object is allocated. title, description, sessionId,
     * transactionId and mission are not checked and may be null.
     */
    private static Payment create(String transactionId,String productId, String type, String title, String description,
                                 long priceAmount, String priceCurrency, Status status,String sessionId,String paySource,
                                  boolean virtualCurrency,long virtualCurrencyAmount,String mission) {
        Validator.assertNotNull(priceCurrency,"currency");
        Validator.assertNotNull(paySource,"paySource");
        Validator.assertNotNull(type,"type");
        Validator.assertNotNull(productId,"productId");
        Validator.assertIsPositiveNumberOrZero(priceAmount,"amount");

        Payment payment=new Payment();
        payment.productId = productId;
        payment.type=type;
        payment.title = title;
        payment.description=description;
        payment.priceAmount=priceAmount;
        payment.priceCurrency=priceCurrency;
        payment.status=status;
        payment.sessionId=sessionId;
        payment.paySource=paySource;
        payment.virtualCurrency=virtualCurrency;
        payment.virtualCurrencyAmount = virtualCurrencyAmount;
        payment.mission = mission;
        payment.transactionId = transactionId;

        return payment;
    }

    @Override
    JSONObject toJson() {
        // The user id is written out as-is, so a payment made before any user exists is sent with
        // whatever currentUserObjectId returns.
        final String userId = LASUser.currentUserObjectId();
        // May be null. The userCreateTime branch below handles that case.
        final Date createTime = LASInstallation.readCreatedAt();

        final String channel = LASInstallation.getCurrentDownloadChannel();
        // Serialization stops here when no download channel is configured, so a payment cannot be
        // converted until the channel is set.
        if (channel == null) {
            throw new RuntimeException("Please set las_channel in AndroidManifest.xml before using analytics.");
        }
        JSONDelegate jsonDelegate = new JSONDelegate();
        // Status is sent as its string code, so a success payment becomes "status":"3". The
        // installationId value comes from refreshContainers at serialization time.
        jsonDelegate.putAlways("os", "android")
                .putAlways("productId", productId)
                .putAlways("type",type)
                .putAlways("priceAmount",priceAmount)
                .putAlways("priceCurrency",priceCurrency)
                .putAlways("title",title)
                .putAlways("description",description)
                .putAlways("status", status.get())
                .putAlways("installationId", LASInstallation.refreshContainers())
                .putAlways("appId", LASConfig.getApplicationId())
                .putAlways("channel", channel)
                .putAlways("language", DeviceInfo.getLanguage())
                .putAlways("paySource",paySource)
                .putAlways("appVersion",ManifestInfo.getAppVersion(LASConfig.getApplicationContext()))
                .putAlways("uuid", LASUtils.getUUID())
                .putAlways("userId", userId)
                .putAlways("national", DeviceInfo.getNational())
                .putAlways("transactionId",transactionId)
                .putAlways("sessionId",sessionId);

        // With a creation date, its millisecond time goes through toSeconds. Without one, 0 is
        // written, so the key is always present.
        if (createTime != null) {
            jsonDelegate.putAlways("userCreateTime", toSeconds(createTime.getTime()));
        } else {
            jsonDelegate.putAlways("userCreateTime", 0);
        }

        // When the flag is false, all three keys are left out rather than written as "0" or empty.
        // When it is true, the marker is the string "1", not a number.
        if(virtualCurrency){
            jsonDelegate.putAlways("isVirtualCurrency","1");
            jsonDelegate.putAlways("virtualCurrencyAmount",virtualCurrencyAmount);
            jsonDelegate.putAlways("mission",mission);
        }
        return jsonDelegate.build();
    }

    /**
     * Maps each billing outcome to the string code that toJson sends.
     */
    public enum Status {
        BILLING_REQUEST_START("0"),
        BILLING_RESPONSE_RESULT_USER_CANCELED("1"),
        BILLING_RESPONSE_RESULT_ERROR("2"),
        BILLING_RESPONSE_RESULT_OK("3");

        private String value;

        private Status(String value) {
            this.value = value;
        }

        public String get() {
            return this.value;
        }
    }

}
