/*
 * Close-button click handler: getAndSet(false) on the fragment's dismiss flag lets only the first
 * click request dismissal. Later clicks do nothing while the flag stays false.
 */
package unnamed;

import android.view.View;

import as.leap.MarketingDialogFragment;

public class CloseClickListener implements View.OnClickListener {
    final MarketingDialogFragment.MarketingDialog owner;

    public CloseClickListener(MarketingDialogFragment.MarketingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (MarketingDialogFragment.getDismissAllowed(owner.fragment).getAndSet(false))
            MarketingDialogFragment.requestDismiss(owner);
    }
}
