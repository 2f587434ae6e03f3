/*
 * Fetches campaigns as a JSON array. execute sends the request through BaseTask.requestArray with
 * a CampaignListListener, which calls back into parseCampaigns and then complete.
 */
package unnamed;

import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.internal.marketing.Campaign;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CampaignListTask extends BaseTask {

    ApiRequest session;
    LASCallback<List<Campaign>> callback;

    CampaignListTask(ApiRequest session, final LASCallback<List<Campaign>> callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void execute() {
        requestArray(this.session, new CampaignListListener(this), this.callback);
    }

    public List<Campaign> parseCampaigns(JSONArray array) throws LASException {
        // A null or zero-length array is reported as not found rather than as an empty list.
        if (array == null || array.length() == 0) {
            throw LASExceptionHandler.notFound();
        }
        List<Campaign> campaigns = new ArrayList<Campaign>();

        try {
            int length = array.length();
            JSONObject jsonObject;
            Campaign campaign;
            for (int i = 0; i < length; ++i) {
                // Null entries are skipped, so an array like [a, null, b] yields two campaigns.
                if (!array.isNull(i)) {
                    jsonObject = array.getJSONObject(i);
                    campaign = Campaign.fromJSON(jsonObject);
                    campaigns.add(campaign);
                }
            }
        } catch (JSONException e) {
            // A non-object element makes getJSONObject throw, and that error is wrapped as a JSON
            // parse LASException.
            throw LASExceptionHandler.parseJsonError(e);
        }
        return campaigns;
    }
}
