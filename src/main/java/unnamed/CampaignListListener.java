/*
 * Turns a Volley JSON array reply into a list of Campaign objects through the owning
 * CampaignListTask and completes it. Parse failures, including a null or empty array, complete it
 * with the LASException instead.
 */
package unnamed;

import as.leap.exception.LASException;
import com.android.volley.Response;
import as.leap.internal.marketing.Campaign;

import java.util.List;

import org.json.JSONArray;

class CampaignListListener implements Response.Listener<JSONArray> {


    final CampaignListTask task;

    CampaignListListener(CampaignListTask campaignListTask) {
        this.task = campaignListTask;
    }

    @Override
    public void onResponse(JSONArray response) {
        deliver(response);
    }

    public void deliver(JSONArray response) {
        try {
            // parseCampaigns throws when the input is null or empty.
            List<Campaign> campaigns = this.task.parseCampaigns(response);
            this.task.complete(this.task.callback, campaigns, null, this.task.session);
        } catch (LASException e) {
            this.task.complete(task.callback, null, e, this.task.session);
        }
    }
}
