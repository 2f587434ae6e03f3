package unnamed;

import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.internal.marketing.Campaign;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import java.util.List;

import org.json.JSONObject;

/**
 * In-app marketing requests: the campaign list (GET campaigns) or one stat of a shown or clicked
 * campaign (POST campaigns/trackings).
 */
public class MarketingRequest extends ApiRequest {

    private JSONObject stat;

    /**
     * Lists the campaigns of the app.
     */
    public MarketingRequest(RequestType type) {
        super(type);
    }

    /**
     * Sends a stat as it was cached.
     */
    public MarketingRequest(JSONObject stat) {
        super(RequestType.SAVE);
        this.stat = stat;
    }

    @Override
    String buildBody() {
        // A list request has no body; a stat is sent exactly as cached.
        return stat == null ? null : LASUtils.getString(stat);
    }

    @Override
    String buildUrl() {
        return stat == null ? getBaseUrl() + "campaigns" : getBaseUrl() + "campaigns/trackings";
    }

    @Override
    int getMode() {
        // Mode 0 is for the campaign list and 1 for a stat. The type given to the list constructor
        // changes neither url nor mode.
        return stat == null ? 0 : 1;
    }

    @Override
    void handleResponse(JSONObject responseJson) throws LASException {
        error = Validator.validate(responseJson);
        if (error == null) {
            response = responseJson;
        }
        deliver(response, error);
    }

    @Override
    public void execute(LASCallback<?> callback) {
        // Both kinds run as a CampaignListTask, so even a stat's callback is cast to a
        // campaign-list callback.
        new CampaignListTask(this, (LASCallback<List<Campaign>>) callback).execute();
    }
}
