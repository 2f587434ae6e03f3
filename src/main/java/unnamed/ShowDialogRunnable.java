/*
 * Runs on the handler's thread to show a new MarketingDialogFragment under the
 * las_marketing_dialog tag. executePendingTransactions commits it at once, so later tag lookups in
 * showDialog and dismissDialog find it.
 */
package unnamed;

import as.leap.MarketingDialogFragment;
import as.leap.MarketingMessage;

class ShowDialogRunnable implements Runnable {
    final CampaignMessageHandler owner;
    final MarketingMessage message;

    ShowDialogRunnable(CampaignMessageHandler owner, MarketingMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        MarketingDialogFragment.newInstance(message).show(owner.fragmentManager, "las_marketing_dialog");
        owner.fragmentManager.executePendingTransactions();
    }
}
