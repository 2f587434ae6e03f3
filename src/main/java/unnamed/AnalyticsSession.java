/*
 * Tracks one analytics session across activity resume and pause, and across named page start and
 * end calls. onResume starts a new session when the gap since the last saved pause exceeds the
 * timeout. onPause saves that pause time in preferences and sends a session fragment timed from
 * the latest resume. Page calls send page-view records that link the previous page and the current
 * page. Only sessionId is guarded by lock; the other instance fields are read and written without
 * locking, and installationId and the timeout are static, so every instance shares them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import as.leap.AnalyticsEvent;
import as.leap.LASConfig;
import as.leap.LASInstallation;
import as.leap.LASLog;
import as.leap.LASMarketing;
import as.leap.utils.LASUtils;
import as.leap.utils.ManifestInfo;
import as.leap.utils.PreferencesUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsSession {
    /**
     * Milliseconds: 30000 is 30 seconds between a saved pause and the next resume before a new
     * session begins.
     */
    private static int defaultSessionTimeout = 30000;
    /**
     * Static, so each new AnalyticsSession overwrites it, and the static Page and SessionTimer
     * builders read it.
     */
    private static String installationId;

    private static long sessionTimeout = defaultSessionTimeout;
    private final Object lock = new Object();
    private String sessionId;
    private Activity currentActivity;
    private Context context;
    private SessionInfoBuilder fragmentBuilder;
    private SessionTimer fragmentTimer;
    private Page currentPage;
    private Page previousPage;
    private long sessionStartTime;
    private long pauseTime;
    /**
     * null means not yet determined for this session; startNewSession resets it to null so a later
     * resume fills it in again.
     */
    private Boolean versionChanged;
    private Boolean isFirstResume;

    public AnalyticsSession() {
        LASLog.Sdk.v("AnalyticsSession", "start new session");
        isFirstResume = null;
        versionChanged = null;
        synchronized (lock) {
            sessionId = LASUtils.getUUID();
        }
        fragmentBuilder = new SessionInfoBuilder();
        context = LASConfig.getApplicationContext();
        sessionStartTime = 0;
        currentActivity = null;
        fragmentTimer = new SessionTimer();

        installationId = LASInstallation.refreshContainers();

        if (LASConfig.isMarketingEnabled()) {
            LASMarketing.onSessionStart();
        }
    }

    public static void setSessionTimeout(long timeout) {
        sessionTimeout = timeout;
    }

    public String getSessionId() {
        synchronized (lock) {
            return sessionId;
        }
    }

    /**
     * Ends the last finished page, then gives the session a fresh id, fragment builder and timer.
     * It also clears the saved end time, so isSessionExpired stays false until the next pause.
     */
    void startNewSession(long now) {
        LASLog.Sdk.d("AnalyticsSession", "start new session");
        if (previousPage != null) {
            sendPageEnd(previousPage);
        }
        synchronized (lock) {
            sessionId = LASUtils.getUUID();
        }
        fragmentBuilder = new SessionInfoBuilder();
        isFirstResume = null;
        versionChanged = null;
        sessionStartTime = now;
        fragmentTimer.reset();
        // The last ended page becomes current again, so a later endPage on it still works in the
        // new session.
        if (previousPage != null) {
            currentPage = previousPage;
            previousPage = null;
        }
        PreferencesUtils.putLong(LASConfig.getApplicationContext(), LASConfig.getPreferencesTag(),
                "session_end_time", 0L);
    }


    public void onResume(Activity activity, boolean isSessionStart) {
        LASLog.Sdk.d("AnalyticsSession", "--> onResume " + activity.getClass().getName());
        currentActivity = activity;
        long now = System.currentTimeMillis();
        // Expiry must be checked before the timer start is set, because startNewSession resets the
        // timer.
        checkSessionTimeout(now);
        fragmentTimer.setStartTime(now);
        // Zero means no start yet. The first resume sets it, while after startNewSession it
        // already holds the resume time.
        if (sessionStartTime == 0) {
            sessionStartTime = now;
        }
        // Only the first resume of a session sets isFirstResume; later resumes keep that value.
        if (isFirstResume == null) {
            isFirstResume = isSessionStart;
        }
        // checkAppVersion sets versionChanged only on a mismatch, so with a matching version the
        // flag stays null and the check repeats on each resume.
        if (versionChanged == null) {
            checkAppVersion(activity);
        }
    }

    public void onPause(Activity activity) {
        LASLog.Sdk.d("AnalyticsSession", "<-- onPause " + activity.getClass().getName());
        // A pause for an activity other than the last resumed one is logged and ignored. The timer
        // and the saved end time are left untouched.
        if (currentActivity != activity) {
            LASLog.e("",
                    "Please call onResume() before using onPause().");
            return;
        }

        currentActivity = null;
        long now = System.currentTimeMillis();

        fragmentTimer.setEndTime(now);
        pauseTime = now;
        // The fragment sent below and any later fragment are built with this activity as their
        // context.
        this.context = activity;

        // The pause time is saved before sending, so the next resume can measure the gap against
        // the timeout.
        saveSessionEnd();
        sendSessionFragmentSafely();
    }

    /**
     * With no ended page pending, a page-start record is sent; otherwise a transition from the
     * last ended page to this one. previousPage is not cleared here, so each later startPage also
     * sends a transition from it.
     */
    public void startPage(String pageName, long milliSeconds) {
        LASLog.Sdk.d("AnalyticsSession", "--> startPage " + pageName);
        if (previousPage == null) {
            currentPage = new Page(pageName, milliSeconds);
            sendPageStart(currentPage);
        } else {
            currentPage = new Page(pageName, milliSeconds);
            sendPageTransition(previousPage, currentPage);
        }
    }

    /**
     * pageName is only logged; whichever page is current is the one ended.
     */
    public void endPage(String pageName, long milliSeconds) {
        LASLog.Sdk.d("AnalyticsSession", "<-- endPage" + pageName);
        if (currentPage == null) {
            LASLog.e("AnalyticsSession",
                    "Please call startPage() before using endPage().");
        } else {
            currentPage.markTime(milliSeconds);
            previousPage = currentPage;
            currentPage = null;
        }
    }

    // -----------------
    // Internal Methods
    // -----------------

    private void saveSessionEnd() {
        PreferencesUtils.putLong(LASConfig.getApplicationContext(), LASConfig.getPreferencesTag(),
                "session_end_time", pauseTime);
    }

    /**
     * Transitions and page ends send false for both flags; only page starts carry versionChanged
     * and isFirstResume.
     */
    private void sendPageTransition(Page previousPage, Page newPage) {
        boolean updated = false;
        boolean isAfterUpdate = false;
        JSONObject json = buildPageJson(previousPage, newPage, updated, isAfterUpdate);
        AnalyticsEvent.trackPageView(json);
        LASConfig.getEventuallyJob().postPending();
    }

    private void sendPageStart(Page page) {
        JSONObject json = buildPageJson(null, page, versionChanged, isFirstResume);
        AnalyticsEvent.trackPageView(json);
        LASConfig.getEventuallyJob().postPending();
    }

    private void sendPageEnd(Page page) {
        boolean updated = false;
        boolean isAfterUpdate = false;
        JSONObject json = buildPageJson(page, null, updated, isAfterUpdate);
        AnalyticsEvent.trackPageView(json);
        LASConfig.getEventuallyJob().postPending();
    }

    /**
     * Its only caller is sendSessionFragmentSafely, which passes immediate as true.
     */
    private void sendSessionFragment(boolean immediate) throws JSONException {
        LASLog.Sdk.d("AnalyticsSession", "sendSessionFragment");
        JSONObject json = fragmentTimer.buildFragmentJson(fragmentBuilder, context, versionChanged,
                isFirstResume, sessionId);
        AnalyticsEvent.trackSession(json);
        if (immediate) {
            LASConfig.getEventuallyJob().postPending();
        }
    }

    /**
     * A session expires only if an end time is saved and the gap strictly exceeds the timeout.
     * With end 10000 and timeout 30000, a resume at 40000 keeps the session and one at 40001
     * starts a new one. A stored 0 never expires.
     */
    private boolean isSessionExpired(long timestamp) {
        long endTime = PreferencesUtils.getLong(LASConfig.getApplicationContext(),
                LASConfig.getPreferencesTag(), "session_end_time", 0L);
        return (endTime != 0) && (timestamp - endTime > sessionTimeout);
    }

    private void checkSessionTimeout(long timestamp) {
        if (isSessionExpired(timestamp)) {
            // The marketing hook fires for the new session just as the constructor fires it for
            // the first one.
            if (LASConfig.isMarketingEnabled()) {
                LASMarketing.onSessionStart();
            }
            startNewSession(timestamp);
        }
    }

    private void sendSessionFragmentSafely() {
        try {
            sendSessionFragment(true);
        } catch (JSONException e) {
            LASLog.e("AnalyticsSession", e);
        }
    }

    /**
     * Compares the manifest app version with the last stored one. On any mismatch, including a
     * first run with nothing stored, it sets versionChanged and stores the new version.
     */
    private void checkAppVersion(Context context) {
        String version = PreferencesUtils.getString(context,
                LASConfig.getPreferencesTag(), "analytics_appVersion", null);
        String appVersion = ManifestInfo.getAppVersion(context);
        if (!appVersion.equals(version)) {
            versionChanged = true;
            PreferencesUtils.putString(context, LASConfig.getPreferencesTag(),
                    "analytics_appVersion", appVersion);
        }
    }


    // --------------
    // Package methods
    // --------------
    JSONObject buildPageJson(Page from, Page to, Boolean updated, Boolean isAfterUpdate) {
        // Picks a builder by which page is missing. With no from page, Page.buildEndJson gets the
        // to page; with no to page, Page.buildStartJson gets the from page; with both, the to
        // page's buildJson is used. At least one page must be non-null.
        JSONObject json;
        if (from == null) {
            json = Page.buildEndJson(context, sessionId, to, updated, isAfterUpdate);
        } else if (to == null) {
            json = Page.buildStartJson(context, sessionId, from, updated, isAfterUpdate);
        } else {
            json = to.buildJson(context, sessionId, from, updated, isAfterUpdate);
        }
        return json;
    }


    // -------------
    // Inner Class
    // -------------
    static class Page {

        /**
         * A page visit with its own random id and millisecond start and end times. Its builders
         * include the static installationId.
         */
        public static final PageParamsBuilder paramsBuilder = new PageParamsBuilder();

        private String pageName;
        private long startTime;
        private long endTime;
        private String pageId;

        public Page(String pageName, long milliSecond) {
            initPage(pageName, milliSecond);
        }

        public static JSONObject buildStartJson(Context context, String sessionId,
                                                Page from, Boolean updated,
                                                Boolean isAfterUpdate) {
            // The record gets a fresh uuid and the from page's start time, with no to page.
            Map<String, Object> params = paramsBuilder.buildPageParams(LASUtils.getUUID(),
                    context, from.getStartTime(), updated, isAfterUpdate, from, null, sessionId, installationId);
            return new JSONObject(params);
        }

        public static JSONObject buildEndJson(Context context, String sessionId,
                                              Page to, Boolean updated,
                                              Boolean isAfterUpdate) {
            // The record reuses the to page's own id and start time, with no from page.
            Map<String, Object> params = paramsBuilder.buildPageParams(to.getPageId(),
                    context, to.getStartTime(), updated, isAfterUpdate, null, to, sessionId, installationId);
            return new JSONObject(params);
        }

        private void initPage(String pageName, long milliSeconds) {
            this.pageName = pageName;
            startTime = milliSeconds;
            pageId = LASUtils.getUUID();
            endTime = 0;
        }

        /**
         * A page created with start 0 takes this time as its start. Otherwise the time becomes the
         * end, and a repeat call overwrites it.
         */
        public void markTime(long milliSeconds) {
            if (startTime == 0) {
                startTime = milliSeconds;
            } else {
                endTime = milliSeconds;
            }
        }

        public String getPageName() {
            return pageName;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        /**
         * Clamped at zero: start 5000 with end 0, for a page not yet ended, gives 0 rather than
         * -5000.
         */
        public long getDuration() {
            long duration = getEndTime() - getStartTime();
            if (duration <= 0) {
                duration = 0;
            }
            return duration;
        }

        public String getPageId() {
            return pageId;
        }

        public JSONObject buildJson(Context context, String sessionId, Page from,
                                    Boolean updated, Boolean isAfterUpdate) {
            Map<String, Object> params = paramsBuilder.buildPageParams(getPageId(), context,
                    getStartTime(), updated, isAfterUpdate, from, this, sessionId, installationId);
            return new JSONObject(params);
        }
    }

    /**
     * Times one fragment, from the latest resume to the pause that follows it.
     */
    static class SessionTimer {
        private long startTime;
        private long endTime;


        public void reset() {
            startTime = 0;
            endTime = 0;
        }

        /**
         * Each fragment gets a new uuid. onPause calls this right after setEndTime, so the
         * duration is the pause time minus the latest resume time.
         */
        public JSONObject buildFragmentJson(SessionInfoBuilder builder, Context context,
                                            Boolean versionChanged,
                                            Boolean isFirstResume, String sessionId) {
            Map<String, Object> params = builder.buildSessionParams(LASUtils.getUUID(), context, getStartTime(),
                    getDuration(), versionChanged, isFirstResume, sessionId, installationId);
            return new JSONObject(params);
        }

        public void setStartTime(long milliSeconds) {
            startTime = milliSeconds;
        }

        public void setEndTime(long milliSeconds) {
            endTime = milliSeconds;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getDuration() {
            long duration = getEndTime() - getStartTime();
            if (duration <= 0) {
                duration = 0;
            }
            return duration;
        }
    }
}
