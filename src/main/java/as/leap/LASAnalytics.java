package as.leap;

import android.app.Activity;
import android.content.Context;

import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import unnamed.AnalyticsParamsBuilder;
import unnamed.AnalyticsSession;
import unnamed.FirstBootParamsBuilder;

/**
 * Game Analytics.
 */
public final class LASAnalytics {

    private static final String TAG = LASAnalytics.class.getName();

    /**
     * Event params builder
     */
    private static final AnalyticsParamsBuilder eventFactory = new AnalyticsParamsBuilder();

    static boolean active = true;
    /**
     * Number of logged events after which logEvent flushes pending requests. The counter also
     * restarts at every onPause.
     */
    static int eventFlushThreshold = 10;

    private static boolean analyticsEnabled = true;
    private static AtomicInteger eventCounter = new AtomicInteger(0);
    /**
     * Created lazily by onResume or getSessionId. Nothing in this class ever sets it back to null.
     */
    private static volatile AnalyticsSession sessionTracker;

    private LASAnalytics() {
    }

    /**
     * Whether Analytics is enable.
     *
     * @return Analytics enable state
     */
    public static boolean isEnable() {
        return analyticsEnabled;
    }

    private static boolean isDisabled() {
        return !isEnable();
    }

    /**
     * Enable or disable Analytics.
     *
     * @param enabled Game Analytics enable state
     */
    public static void setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled = enabled;
    }

    /**
     * Sets the duration of time within which any events
     * that occur in successive user's foreground activity is grouped into
     * the same session. If the duration of time between foreground activity is
     * longer than the timeout, then it is grouped in a new session.
     *
     * @param second The time duration to continue session.
     */
    public static void setSessionContinueSecond(long second) {
        // This is a static setting on AnalyticsSession, so it applies to every session, not only
        // the current one.
        AnalyticsSession.setSessionTimeout(second * 1000);
    }

    /**
     * Starts or resumes the session with the given activity.
     * Please call {@link #onResume(android.app.Activity activity)} in
     * onResume of all your activities.
     *
     * @param activity The activity.
     */
    public static void onResume(Activity activity) {
        if (isDisabled()) return;

        Validator.assertNotNull(activity, "Activity");
        if (sessionTracker == null) {
            sessionTracker = new AnalyticsSession();
        }
        sessionTracker.onResume(activity, false);
    }

    /**
     * Pauses the session for the given activity and sends the pending events.
     * Call it in onPause of all your activities, after {@link #onResume(Activity)}.
     *
     * @param activity The activity.
     */
    public static void onPause(Activity activity) {
        // The enabled check comes first, so a disabled SDK accepts a null activity without
        // complaint.
        if (isDisabled()) return;

        Validator.assertNotNull(activity, "Activity");
        // The tracker exists only if onResume or getSessionId has already created it.
        if (sessionTracker != null) {
            sessionTracker.onPause(activity);
        }
        // perform eventually request.
        LASConfig.getEventuallyJob().postPending();
        // diminish counter at last.
        eventCounter.set(0);
    }

    /**
     * Start the specified page with the current timestamp.
     *
     * @param pageName The page name.
     */
    public static void onPageStart(String pageName) {
        if (isDisabled()) return;

        final long currentTimeMillis = System.currentTimeMillis();

        // Only page tracking needs a tracker from onResume. logEvent works without one.
        if (sessionTracker == null) {
            // error when not set session start first
            LASLog.w(TAG, "Please call onResume() first.");
        } else {
            // start page
            Validator.assertNotNull(pageName, "pageName");
            sessionTracker.startPage(pageName, currentTimeMillis);
        }
    }

    /**
     * End the specified page with the current timestamp.
     *
     * @param pageName The page name.
     */
    public static void onPageEnd(String pageName) {
        if (isDisabled()) return;

        final long currentTimeMillis = System.currentTimeMillis();
        if (sessionTracker == null) {
            // error when not set session start first
            LASLog.e(TAG, "Please call onPageStart() first.");
        } else {
            Validator.assertNotNull(pageName, "pageName");
            sessionTracker.endPage(pageName, currentTimeMillis);
        }
    }

    /**
     * Track an event.
     *
     * @param eventId the id of the event.
     */
    public static void logEvent(String eventId) {
        // A duration of 0 marks a counter event, and the null map means no properties are sent.
        logEvent(eventId, 0L, null);
    }

    /**
     * Track an event with properties.
     *
     * @param eventId    the id of the event.
     * @param properties Key value map of properties.
     */
    public static void logEvent(String eventId, Map<String, String> properties) {
        logEvent(eventId, 0L, properties);
    }

    /**
     * Track an event with a duration and properties.
     *
     * @param eventId    the id of the event.
     * @param duration   duration of event, or 0 for counter event.
     * @param properties Key value map of properties.
     */
    public static void logEvent(String eventId, long duration, Map<String, String> properties) {
        // eventId is checked before the enabled flag, so a null id throws even while analytics is
        // disabled.
        Validator.assertNotNull(eventId, "eventId");

        if (isDisabled()) return;

        Map<String, Object> params = eventFactory.buildEventParams(LASUtils.getUUID(),
                LASConfig.getApplicationContext(), eventId, duration, new Date().getTime(), properties);

        // send request
        JSONObject jsonParam = new JSONObject(params);
        AnalyticsEvent.trackCustomEvent(jsonParam);

        // counter added and perform eventually request if threshold updated.
        if (eventCounter.incrementAndGet() >= eventFlushThreshold) {
            // With the threshold at 10, the tenth event since the last reset flushes the queue.
            // The counter then goes back to zero.
            LASConfig.getEventuallyJob().postPending();
            // zero it
            eventCounter.set(0);
        }

        // event triggered marketing
        if (LASConfig.isMarketingEnabled()) {
            // Runs for every logged event, whether or not this call flushed the queue.
            LASMarketing.triggerEvent(eventId);
        }
    }

    /**
     * The desired charge transaction commencement.
     * When the user is about to pay, the method is called.
     *
     * @param transaction The transaction has contains user payment information
     *                    such as orderId,productId,priceAmount,priceCurrency,type,
     *                    title,description and paySource.
     */
    public static void onChargeRequest(LASIapTransaction transaction) {

        // Charge calls never consult the enabled flag, so they are tracked and flushed even while
        // analytics is disabled.
        checkSessionStarted();

        // Each charge state flushes pending requests right away instead of waiting for the event
        // threshold.
        Payment p = Payment.createStart(
                transaction.getOrderId(), transaction.getProductId(), transaction.getType(),
                transaction.getTitle(), transaction.getDescription(), transaction.getPriceAmount(),
                transaction.getPriceCurrency(), getSessionId(), transaction.getPaySource(), false, 0L, null);

        // send request
        PaymentEvent.trackPayment(p.toJson());
        // perform eventually
        LASConfig.getEventuallyJob().postPending();
    }

    /**
     * The desired charge transaction success.
     * When payment callback successfully, this method is called.
     *
     * @param transaction The transaction has contains user payment information
     *                    such as orderId,productId,priceAmount,priceCurrency,type,
     *                    title,description and paySource.
     */
    public static void onChargeSuccess(LASIapTransaction transaction) {

        checkSessionStarted();

        Payment p = Payment.createSuccess(
                transaction.getOrderId(), transaction.getProductId(), transaction.getType(),
                transaction.getTitle(), transaction.getDescription(), transaction.getPriceAmount(),
                transaction.getPriceCurrency(), getSessionId(), transaction.getPaySource(), false, 0L, null);

        // send request
        PaymentEvent.trackPayment(p.toJson());
        // perform eventually
        LASConfig.getEventuallyJob().postPending();
    }

    /**
     * The desired charge transaction failed.
     * When payment callback failed, this method is called.
     *
     * @param transaction The transaction has contains user payment information
     *                    such as orderId,productId,priceAmount,priceCurrency,type,
     *                    title,description and paySource.
     */
    public static void onChargeFailed(LASIapTransaction transaction) {

        checkSessionStarted();

        Payment p = Payment.createError(
                transaction.getOrderId(), transaction.getProductId(), transaction.getType(),
                transaction.getTitle(), transaction.getDescription(), transaction.getPriceAmount(),
                transaction.getPriceCurrency(), getSessionId(), transaction.getPaySource(), false, 0L, null);

        PaymentEvent.trackPayment(p.toJson());
        // perform eventually
        LASConfig.getEventuallyJob().postPending();
    }

    /**
     * The desired charge transaction canceled.
     * When payment callback canceled, this method is called.
     *
     * @param transaction The transaction has contains user payment information
     *                    such as orderId,productId,priceAmount,priceCurrency,type,
     *                    title,description and paySource.
     */
    public static void onChargeCancel(LASIapTransaction transaction) {

        checkSessionStarted();

        Payment p = Payment.createCanceled(
                transaction.getOrderId(), transaction.getProductId(), transaction.getType(),
                transaction.getTitle(), transaction.getDescription(), transaction.getPriceAmount(),
                transaction.getPriceCurrency(), getSessionId(), transaction.getPaySource(), false, 0L, null);

        PaymentEvent.trackPayment(p.toJson());
        // perform eventually
        LASConfig.getEventuallyJob().postPending();
    }

    /**
     * Track first boot event.
     *
     * @param context the context
     */
    static void trackFirstBoot(Context context) {
        // This is logged before the enabled check, so the debug line appears even when analytics
        // is off.
        LASLog.androidLogger.debug(TAG, "invoke trackFirstBoot()");

        if (isDisabled()) return;

        FirstBootParamsBuilder firstBootParamsBuilder = new FirstBootParamsBuilder();
        Map<String, Object> firstBootParams = firstBootParamsBuilder.buildParams(LASUtils.getUUID(), context);

        // track
        AnalyticsEvent.trackNewUser(new JSONObject(firstBootParams));
        // perform eventually request.
        LASConfig.getEventuallyJob().postPending();
    }

    /**
     * Gets the session id of the current session, null if there is no active session.
     *
     * @return Returns the session id.
     */
    static String getSessionId() {
        // Never leaves the tracker null. If none exists yet, one is created here, so calling this
        // before onResume starts a tracker.
        String sessionId;
        if (sessionTracker == null) {
            sessionTracker = new AnalyticsSession();
            sessionId = sessionTracker.getSessionId();
        } else {
            sessionId = sessionTracker.getSessionId();
        }
        return sessionId;
    }

    private static void checkSessionStarted() {
        // getSessionId always creates a tracker, so this throws only when that tracker reports no
        // session id.
        if (getSessionId() == null) {
            throw new IllegalStateException("Please start session first before use game analytics.");
        }
    }
}
