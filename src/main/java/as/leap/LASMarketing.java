/*
 * Marketing state is static and shared, and init must run before any use. init opens the database,
 * rebuilds campaigns from the stored rows and starts a fetch. onSessionStart clears ready, queries
 * the campaigns and starts a dispatcher thread. While ready is false, triggerEvent puts messages
 * in the pending queue; once it is true, they go to the main-looper handler. updateCampaigns
 * merges fetched campaigns with stored rows, so each installation keeps its earlier draw, and
 * validate marks which campaigns may show.
 */
package as.leap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import as.leap.internal.marketing.Campaign;
import as.leap.internal.marketing.CampaignDao;
import as.leap.internal.marketing.CampaignEntity;
import as.leap.internal.marketing.Creative;
import as.leap.internal.marketing.EventDao;
import as.leap.internal.marketing.EventEntity;
import as.leap.internal.marketing.MarketingDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequest;
import unnamed.CampaignFetchCallback;
import unnamed.CampaignMessageHandler;
import unnamed.MarketingRequest;
import unnamed.MessageQueueDispatcher;

/**
 * In-app marketing: campaigns are fetched at each session start and kept in the marketing
 * database; a logged event that matches a campaign shows its message on the registered activity.
 * Events logged before the campaigns are ready wait in a queue.
 */
public final class LASMarketing {

    private static final String TAG = LASMarketing.class.getName();

    /**
     * Set once in init; both DAOs share this helper.
     */
    private static MarketingDbHelper dbHelper;
    private static CampaignDao campaignDao;
    private static EventDao eventDao;
    /**
     * On the main looper, because showing the message dialog must run there.
     */
    private static CampaignMessageHandler handler;
    /**
     * volatile, so a list swapped in by setCampaigns is seen by other threads; the list itself is
     * not copied.
     */
    private static volatile List<Campaign> campaigns;
    /**
     * False from each onSessionStart until setReady(true); it decides whether triggerEvent queues
     * or dispatches a message.
     */
    private static volatile boolean ready;
    /**
     * A concurrent queue, since messages can be offered and drained from different threads.
     */
    private static Queue<Message> pending = new ConcurrentLinkedQueue<Message>();

    public enum InAppMessageDismissButtonLocation {
        LEFT, RIGHT
    }

    private LASMarketing() {
    }

    /**
     * Opens the marketing database, loads the stored campaigns and starts the first fetch.
     */
    static void init(Context context) {
        // The application context is used, so the helper holds no activity.
        dbHelper = new MarketingDbHelper(context.getApplicationContext());
        campaignDao = new CampaignDao(context, dbHelper);
        eventDao = new EventDao(context, dbHelper);
        handler = new CampaignMessageHandler(Looper.getMainLooper());

        List<Campaign> stored = new ArrayList<Campaign>();
        for (CampaignEntity entity : campaignDao.findAll()) {
            try {
                // Each row stores the campaign JSON in its metadata. The row's id, visibility,
                // percent and chosen creative then override the JSON, so the installation's
                // earlier draw stays.
                Campaign campaign = Campaign.fromJSON(new JSONObject(entity.getMetaData()));
                campaign.setId(entity.getId());
                campaign.setVisibility(entity.getVisibility());
                campaign.setPercent(entity.getPercent());
                // findCreative gives null when the stored id is null or no longer in the list;
                // validate then checks the result through hasTargetCreative.
                campaign.setTargetCreative(findCreative(campaign, entity.getCreativeId()));
                validate(campaign);
                stored.add(campaign);
            } catch (JSONException e) {
                LASLog.e(TAG, e);
            }
        }
        campaigns = stored;
        onSessionStart();
    }

    /**
     * Fetches the campaigns again; events wait until the fetch is done.
     */
    public static void onSessionStart() {
        // Before init there is no handler, and the call does nothing.
        if (handler == null) {
            return;
        }
        // Cleared first, so events triggered during the fetch wait in pending.
        ready = false;
        new MarketingRequest(ApiRequest.RequestType.QUERY).execute(new CampaignFetchCallback());
        // A new dispatcher thread starts on every session start.
        new Thread(new MessageQueueDispatcher()).start();
    }

    public static String getTag() {
        return TAG;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean isReady) {
        ready = isReady;
    }

    public static Queue<Message> getPendingMessages() {
        return pending;
    }

    public static CampaignMessageHandler getHandler() {
        return handler;
    }

    public static List<Campaign> getCampaigns() {
        return campaigns;
    }

    /**
     * Returns the same list as getCampaigns.
     */
    public static List<Campaign> getCampaignList() {
        return campaigns;
    }

    public static void setCampaigns(List<Campaign> list) {
        campaigns = list;
    }

    public static CampaignDao getCampaignDao() {
        return campaignDao;
    }

    public static EventEntity findEvent(String eventId) {
        return eventDao.find(eventId);
    }

    public static long saveEvent(EventEntity event) {
        return eventDao.insertOrUpdate(event);
    }

    /**
     * A campaign already stored keeps its visibility, percent and creative; a new one draws a
     * percent 0-99 and is visible to this installation when it is below the campaign's targetPer.
     */
    public static void updateCampaigns(List<Campaign> list) {
        Map<String, CampaignEntity> rows = new HashMap<String, CampaignEntity>();
        for (CampaignEntity entity : campaignDao.findAll(list)) {
            // Stored rows are keyed by the server objectId, so each fetched campaign can be
            // matched to its earlier row.
            rows.put(entity.getObjectId(), entity);
        }
        Random random = new Random();
        for (Campaign campaign : list) {
            CampaignEntity row = rows.get(campaign.getObjectId());
            Creative target = null;
            if (row != null) {
                campaign.setId(row.getId());
                campaign.setVisibility(row.getVisibility());
                campaign.setPercent(row.getPercent());
                target = findCreative(campaign, row.getCreativeId());
            } else {
                // nextInt(100) gives 0 to 99. A targetPer of 30 makes the campaign visible for
                // draws 0 to 29, about 30% of installations; 0 makes it never visible and 100
                // always visible.
                int percent = random.nextInt(100);
                campaign.setPercent(percent);
                campaign.setVisibility(percent < campaign.getTargetPer()
                        ? Campaign.VISIBLE_BY_THE_INSTALLATION : Campaign.INVISIBLE_BY_THE_INSTALLATION);
            }
            // A new campaign, or a stored one whose creative is gone, picks a creative from its
            // list uniformly at random.
            if (target == null && campaign.hasCreativeList()) {
                target = campaign.getCreativeList().get(random.nextInt(campaign.getCreativeList().size()));
            }
            // Null when the campaign has no creative list.
            campaign.setTargetCreative(target);
            validate(campaign);
        }
    }

    private static Creative findCreative(Campaign campaign, String creativeId) {
        // Matched by objectId; a null id, a missing list or no match all give null.
        if (creativeId != null && campaign.hasCreativeList()) {
            for (Creative creative : campaign.getCreativeList()) {
                if (creativeId.equals(creative.getObjectId())) {
                    return creative;
                }
            }
        }
        return null;
    }

    private static void validate(Campaign campaign) {
        // Valid only when the campaign is visible to this installation, has a target creative, and
        // the time of this call falls within its start and end.
        campaign.setIsValid(campaign.getVisibility() == Campaign.VISIBLE_BY_THE_INSTALLATION
                && campaign.hasTargetCreative()
                && campaign.isDuringStartAndEnd(System.currentTimeMillis()));
    }

    /**
     * Looks for a campaign of the event, now or once the campaigns are ready.
     */
    public static void triggerEvent(String eventId) {
        if (handler == null) {
            return;
        }
        // The event id is carried as the message's obj.
        Message message = Message.obtain(handler, 1001, eventId);
        // ready is read once; a message offered to pending waits there even if ready turns true
        // right after.
        if (ready) {
            handler.enqueueMessage(message);
        } else {
            pending.offer(message);
        }
    }

    /**
     * Records a stat of the message: 0 clicked, 2 shown.
     */
    public static void trackAction(MarketingMessage message, int action) {
        sendMessage(message, action);
    }

    public static void sendMessage(MarketingMessage message, int action) {
        if (handler == null) {
            return;
        }
        // action becomes the message's what, and the marketing message its obj.
        handler.enqueueMessage(Message.obtain(handler, action, message));
    }

    /**
     * Messages are shown on this activity until it is cleared.
     */
    public static void setInAppMessageDisplayActivity(FragmentActivity activity) {
        if (handler != null) {
            // Only the activity's support FragmentManager is kept.
            handler.setFragmentManager(activity.getSupportFragmentManager());
        }
    }

    public static void clearInAppMessageDisplayActivity() {
        if (handler != null) {
            // Any dialog that is showing is dismissed before the fragment manager is dropped.
            handler.dismissDialog();
            handler.setFragmentManager(null);
        }
    }

    public static void setInAppMessageDismissButtonLocation(InAppMessageDismissButtonLocation location) {
        // Stored on MarketingDialogFragment, not per activity.
        MarketingDialogFragment.setDismissButtonLocation(location);
    }

    public static void setInAppMessageDismissButtonImage(Bitmap bitmap) {
        MarketingDialogFragment.setCachedBitmap(bitmap);
    }

    static void display(MarketingMessage message) {
        // Unlike the public methods, this has no null check, so init must have run.
        handler.prepareCreative(message);
    }

    static void clearHistory() {
        // Clears both stored tables through their DAOs.
        campaignDao.clearForTest();
        eventDao.clearForTest();
    }

    static String getTestCampaignId() {
        return handler.getCampaignId();
    }
}
