/*
 * Starts the exit animation on the marketing dialog's root layout, choosing the center, full, top
 * or bottom animation from the location of the fragment's message. Any other location starts no
 * animation.
 */
package unnamed;

import as.leap.MarketingDialogFragment;

public class DismissRunnable implements Runnable {
    final MarketingDialogFragment.MarketingDialog owner;

    public DismissRunnable(MarketingDialogFragment.MarketingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String location = MarketingDialogFragment.getMessage(owner.fragment).getLocation();
        // Calling equals on the literal keeps a null location from throwing; a null location
        // simply matches no branch.
        if ("center".equals(location)) {
            MarketingDialogFragment.getRootLayout(owner).startAnimation(MarketingDialogFragment.getCenterExit(owner));
        } else if ("full".equals(location)) {
            MarketingDialogFragment.getRootLayout(owner).startAnimation(MarketingDialogFragment.getFullExit(owner));
        } else if ("top".equals(location)) {
            MarketingDialogFragment.getRootLayout(owner).startAnimation(MarketingDialogFragment.getTopExit(owner));
        } else if ("bottom".equals(location)) {
            MarketingDialogFragment.getRootLayout(owner).startAnimation(MarketingDialogFragment.getBottomExit(owner));
        }
    }
}
