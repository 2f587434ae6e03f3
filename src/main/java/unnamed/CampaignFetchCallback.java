/*
 * Handles the result of fetching campaigns. On error it logs and still marks marketing ready, so
 * MessageQueueDispatcher, which loops until ready, is released either way. On success it updates
 * the campaigns, stores an unmodifiable view of the list, persists the stored list through the
 * campaign DAO, and only then marks ready.
 */
package unnamed;

import as.leap.LASLog;
import as.leap.LASMarketing;
import as.leap.callback.FindCallback;
import as.leap.exception.LASException;
import as.leap.internal.marketing.Campaign;

import java.util.Collections;
import java.util.List;

public final class CampaignFetchCallback extends FindCallback<Campaign> {
    @Override
    public void done(List<Campaign> list, LASException e) {
        if (e != null) {
            LASLog.e(LASMarketing.getTag(), e);
            LASMarketing.setReady(true);
        } else {
            LASLog.i(LASMarketing.getTag(), "complete fetch new campaigns list");
            LASMarketing.updateCampaigns(list);
            LASMarketing.setCampaigns(Collections.unmodifiableList(list));
            LASMarketing.getCampaignDao().insertOrUpdate(LASMarketing.getCampaignList());
            LASMarketing.setReady(true);
        }
    }
}
