/*
 * Runs the in-app marketing flow against the local CloudServer. Campaigns are stored on the server
 * and fetched when marketing starts. Logged analytics events are matched against them, and a match
 * shows a dialog whose link clicks are tracked. The campaign helper uploads a zipped HTML creative
 * and registers a campaign; startMarketing enables marketing, initialises it and waits for it;
 * fetched looks a campaign up among those the SDK holds. Each test turns marketing off and drains
 * pending work at its end, so the next test starts without leftover state.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import as.leap.internal.marketing.Campaign;
import as.leap.internal.marketing.TestMessageListActivity;
import cloudapi.AdRoutes;
import cloudapi.CloudServer;

/** Campaigns are fetched and stored, a matching event shows the campaign's message, and a click is tracked. */
@RunWith(RobolectricTestRunner.class)
public class MarketingTest {

    /**
     * Builds one in-app campaign that targets a single event. The event name becomes an HTML body,
     * which is zipped and stored as a file, and that file's URL serves both phone and tablet at
     * 300 by 200. targetPer and end decide whether the campaign is valid: the tests use 100 with
     * -1 for a shown campaign, 0 for one hidden from this installation, and an end of 1000 for one
     * already over.
     */
    private static JSONObject campaign(CloudServer s, String event, int targetPer, long end) throws Exception {
        JSONObject device = new JSONObject().put("url", AdRoutes.putFile(s, event + ".zip",
                AdsTestSupport.zip("<html><body>" + event + "</body></html>")));
        JSONObject size = new JSONObject().put("width", 300).put("height", 200);
        return AdRoutes.putCampaign(s, new JSONObject().put("title", event).put("type", "inapp")
                .put("start", 0).put("end", end).put("targetPer", targetPer)
                .put("targetEvent", new JSONArray().put(event))
                .put("creativeList", new JSONObject().put("creative-" + event, new JSONObject().put("position", "center")
                        .put("content", new JSONObject().put("phone", device).put("tablet", device))
                        .put("size", new JSONObject().put("phone", size).put("tablet", size)))));
    }

    /**
     * Linear search over the campaigns the SDK has fetched; returns null when the id is not among
     * them.
     */
    private static Campaign fetched(String objectId) {
        for (Campaign c : LASMarketing.getCampaigns()) {
            if (c.getObjectId().equals(objectId)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Marketing is enabled before init, and the wait lets the first campaign fetch finish before
     * any test asserts on it.
     */
    private static void startMarketing() throws Exception {
        LASConfig.setMarketingEnabled(true);
        LASMarketing.init(RuntimeEnvironment.getApplication());
        CloudTestSupport.idleUntil(() -> LASMarketing.isReady());
    }

    @Test
    public void matchingEventShowsTheCampaignAndTracksTheClick() throws Exception {
        CloudServer s = AdsTestSupport.initWithAnalytics();
        String id = campaign(s, "f4_level_up", 100, -1).getString("objectId");
        startMarketing();

        // The activity's list fragment shows the fetched messages, so a non-empty adapter shows
        // the campaign arrived.
        TestMessageListActivity list = Robolectric.buildActivity(TestMessageListActivity.class).setup().get();
        FragmentManager fm = list.getSupportFragmentManager();
        assertTrue(((ListFragment) fm.findFragmentByTag("fragment")).getListAdapter().getCount() > 0);

        // Logging the target event is what raises the dialog, and the dialog appears
        // asynchronously, hence the wait on its tag.
        LASAnalytics.logEvent("f4_level_up");
        CloudTestSupport.idleUntil(() -> fm.findFragmentByTag("las_marketing_dialog") != null);
        MarketingDialogFragment dialog = (MarketingDialogFragment) fm.findFragmentByTag("las_marketing_dialog");
        assertEquals(id, MarketingDialogFragment.getMessage(dialog).getCampaignId());
        assertEquals(id, TestUtils.getTestCampaignId());

        // A click URL carrying the target link is recorded as a campaign tracking whose eventType
        // is "0".
        dialog.handleUrl("las://click?x=http://example.com/f4");
        JSONObject click = AdsTestSupport.awaitRecord(s, AdRoutes.CAMPAIGN_TRACKINGS, "campaignId", id);
        assertEquals("0", click.getString("eventType"));
        // Clearing the display activity and disabling marketing keeps the dialog and the flag from
        // carrying into other tests.
        LASMarketing.clearInAppMessageDisplayActivity();
        LASConfig.setMarketingEnabled(false);
        AdsTestSupport.drain();
    }

    @Test
    public void campaignsMatchEventsByVisibilityAndTimeAndKeepTheirDraw() throws Exception {
        CloudServer s = AdsTestSupport.initWithAnalytics();
        String shown = campaign(s, "f4_match", 100, -1).getString("objectId");
        String hidden = campaign(s, "f4_hidden", 0, -1).getString("objectId");
        String over = campaign(s, "f4_over", 100, 1000).getString("objectId");
        startMarketing();

        // Only the campaign with a full target percent and no end is valid; a percent of 0 hides a
        // campaign, and an end of 1000 has already passed.
        assertTrue(fetched(shown).isValid());
        assertFalse(fetched(hidden).isValid());
        assertFalse(fetched(over).isValid());

        LASAnalytics.logEvent("f4_hidden");
        LASAnalytics.logEvent("f4_match");
        // Events are matched asynchronously; the hidden campaign's event finds nothing because
        // that campaign is not valid.
        CloudTestSupport.idleUntil(() -> LASMarketing.findEvent("f4_match") != null);
        assertEquals(shown, LASMarketing.findEvent("f4_match").getCampaignId());
        assertNull(LASMarketing.findEvent("f4_hidden"));

        // Fetched again, a stored campaign keeps the percent and creative drawn for this installation.
        int percent = fetched(hidden).getPercent();
        // A new Campaign built from the server row acts as a refetch, and updateCampaigns is
        // expected to copy the stored draw onto it.
        List<Campaign> again = new ArrayList<Campaign>();
        again.add(Campaign.fromJSON(s.table(AdRoutes.CAMPAIGNS).get(hidden)));
        LASMarketing.updateCampaigns(again);
        assertEquals(percent, again.get(0).getPercent());
        assertEquals(Campaign.INVISIBLE_BY_THE_INSTALLATION, again.get(0).getVisibility());
        assertEquals("creative-f4_hidden", again.get(0).getTargetCreativeId());
        LASConfig.setMarketingEnabled(false);
        AdsTestSupport.drain();
    }
}
