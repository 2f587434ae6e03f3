package as.leap;

import org.json.JSONObject;

import unnamed.VirtualCurrencyEvent;

/**
 * Analytics client of game.  Before using game analytics
 * you must start an analytics session.
 */
public class LASGameAnalytics {

    /**
     * Track a player starting a new mission
     *
     * @param mission Name or id of mission
     */
    public static void onMissionBegin(String mission) {
        onMissionBegin(mission, null);
    }

    /**
     * Track a player starting a new mission
     *
     * @param mission Name or id of mission
     * @param type    Type of mission.
     */
    public static void onMissionBegin(String mission, String type) {
        // Every tracking method throws IllegalStateException unless an analytics session is
        // active.
        checkSession();

        // Only the begin event carries the session id.
        JSONObject eventData = GameMission.createBegin(mission, type, getSessionId());
        // A null event is neither tracked nor flushed.
        if (eventData != null) {
            GameAnalyticsEvent.trackGameMission(eventData);
            // Each event is flushed right after it is tracked, not batched.
            LASConfig.getEventuallyJob().postPending();
        }
    }

    /**
     * Track a player completing a mission
     *
     * @param mission Name or id of mission
     */
    public static void onMissionComplete(String mission) {
        checkSession();

        // Complete and failed events carry no session id or mission source.
        JSONObject eventData = GameMission.createComplete(mission);
        if (eventData != null) {
            GameAnalyticsEvent.trackGameMission(eventData);
            LASConfig.getEventuallyJob().postPending();
        }
    }

    /**
     * Track a player failing a new mission
     *
     * @param mission Name or id of mission
     * @param reason  Reason of failing mission
     */
    public static void onMissionFailed(String mission, String reason) {
        checkSession();

        JSONObject eventData = GameMission.createFailed(mission, reason);
        if (eventData != null) {
            GameAnalyticsEvent.trackGameMission(eventData);
            LASConfig.getEventuallyJob().postPending();
        }
    }

    /**
     * Track a player purchasing an item in-game
     *
     * @param item               ID or name of item
     * @param itemType           Type of item. eg: vip
     * @param quantity           Quantity of items purchased
     * @param virtualCurrencyAmt Virtual currency amount of all purchase items
     */
    public static void onItemPurchase(String item, String itemType, int quantity, long virtualCurrencyAmt) {
        checkSession();

        JSONObject eventData = GameItem.createWithAmount(item, itemType, quantity, virtualCurrencyAmt, getSessionId(),
                getMissionSource());
        if (eventData != null) {
            GameAnalyticsEvent.trackGameItem(eventData);
            LASConfig.getEventuallyJob().postPending();
        }
    }

    /**
     * Track a player using an item in-game
     *
     * @param item     ID or name of item
     * @param quantity Quantity of items purchased
     */
    public static void onItemUse(String item, int quantity) {
        checkSession();

        // The item type is always null for use events.
        JSONObject eventData = GameItem.createWithoutAmount(item, null, quantity, getSessionId(),
                getMissionSource());
        if (eventData != null) {
            GameAnalyticsEvent.trackGameItem(eventData);
            LASConfig.getEventuallyJob().postPending();
        }
    }

    /**
     * Track a player receiving an item from game system, not by payment.
     *
     * @param item     ID or name of item
     * @param itemType Type of item
     * @param quantity Quantity of items purchased
     * @param reason   The reason for receiving this item
     */
    public static void onItemSystemReward(String item, String itemType, int quantity, String reason) {
        checkSession();

        JSONObject eventData = GameItem.createWithReason(item, itemType, quantity, reason, getSessionId(),
                getMissionSource());
        if (eventData != null) {
            GameAnalyticsEvent.trackGameItem(eventData);
            LASConfig.getEventuallyJob().postPending();
        }
    }

    /**
     * Track a player purchasing virtual currency with realistic currency, like USD, CNY etc.
     *
     * @param transaction {@link as.leap.LASIapTransaction} describing the details of this purchase.
     */
    public static void onChargeRequest(LASIapTransaction transaction) {
        checkSession();

        // No null check here; Payment results go straight to toJson, and the virtual-currency flag
        // is always passed as true.
        JSONObject eventData = Payment.createStart(
                transaction.getOrderId(),
                transaction.getProductId(),
                transaction.getType(),
                transaction.getTitle(),
                transaction.getDescription(),
                transaction.getPriceAmount(),
                transaction.getPriceCurrency(),
                getSessionId(),
                transaction.getPaySource(),
                true,
                transaction.getVirtualCurrencyAmount(),
                getMissionSource()
        ).toJson();
        PaymentEvent.trackPayment(eventData);
        LASConfig.getEventuallyJob().postPending();
    }

    /**
     * Track the successful purchase of virtual currency
     *
     * @param transaction IAP transaction record
     */
    public static void onChargeSuccess(LASIapTransaction transaction) {
        checkSession();

        JSONObject eventData = Payment.createSuccess(
                transaction.getOrderId(),
                transaction.getProductId(),
                transaction.getType(),
                transaction.getTitle(),
                transaction.getDescription(),
                transaction.getPriceAmount(),
                transaction.getPriceCurrency(),
                getSessionId(),
                transaction.getPaySource(),
                true,
                transaction.getVirtualCurrencyAmount(),
                getMissionSource()
        ).toJson();
        PaymentEvent.trackPayment(eventData);
        LASConfig.getEventuallyJob().postPending();
    }

    /**
     * Track a failed purchase of virtual currency
     *
     * @param transaction IAP transaction record
     */
    public static void onChargeFailed(LASIapTransaction transaction) {
        checkSession();

        // Mutates the caller's transaction: its virtual-currency flag stays true afterwards.
        transaction.setVirtualCurrency(true);

        JSONObject eventData = Payment.createError(
                transaction.getOrderId(),
                transaction.getProductId(),
                transaction.getType(),
                transaction.getTitle(),
                transaction.getDescription(),
                transaction.getPriceAmount(),
                transaction.getPriceCurrency(),
                getSessionId(),
                transaction.getPaySource(),
                true,
                transaction.getVirtualCurrencyAmount(),
                getMissionSource()
        ).toJson();
        PaymentEvent.trackPayment(eventData);
        LASConfig.getEventuallyJob().postPending();
    }

    /**
     * Track a cancelled purchase of virtual currency
     *
     * @param transaction IAP transaction record
     */
    public static void onChargeCancel(LASIapTransaction transaction) {
        checkSession();

        // Set before it is read below, so isVirtualCurrency() always yields true here.
        transaction.setVirtualCurrency(true);
        JSONObject eventData = Payment.createCanceled(
                transaction.getOrderId(),
                transaction.getProductId(),
                transaction.getType(),
                transaction.getTitle(),
                transaction.getDescription(),
                transaction.getPriceAmount(),
                transaction.getPriceCurrency(),
                getSessionId(),
                transaction.getPaySource(),
                transaction.isVirtualCurrency(),
                transaction.getVirtualCurrencyAmount(),
                getMissionSource()
        ).toJson();
        PaymentEvent.trackPayment(eventData);
        LASConfig.getEventuallyJob().postPending();
    }

    /**
     * Track the purchase of virtual currency when backend system offers rewards to players without cost.
     *
     * @param transaction    IAP transaction record
     * @param rewardedSource The source when backend offering system rewards
     */
    public static void onChargeSystemReward(LASIapTransaction transaction, String rewardedSource) {
        checkSession();

        // System rewards go through the virtual-currency event, not the payment event.
        JSONObject eventData = VirtualCurrencyEvent.create(
                transaction.getOrderId(),
                transaction.getProductId(),
                transaction.getTitle(),
                transaction.getPaySource(),
                transaction.getPriceAmount(),
                transaction.getPriceCurrency(),
                transaction.getVirtualCurrencyAmount(),
                getSessionId(),
                getMissionSource(),
                rewardedSource
        );
        GameAnalyticsEvent.trackVirtualCurrency(eventData);
        LASConfig.getEventuallyJob().postPending();
    }

    private static String getSessionId() {
        return LASAnalytics.getSessionId();
    }

    private static String getMissionSource() {
        return GameMission.getMissionSource();
    }

    private static void checkSession() {
        // A null session id means no session has been started.
        if (getSessionId() == null) {
            throw new IllegalStateException("Please start session first before use game analytics.");
        }
    }
}
