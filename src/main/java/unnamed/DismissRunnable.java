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
        if ("center".equals(location)) {
            MarketingDialogFragment.MarketingDialog.getRootLayout(owner).startAnimation(MarketingDialogFragment.MarketingDialog.getCenterExit(owner));
        } else if ("full".equals(location)) {
            MarketingDialogFragment.MarketingDialog.getRootLayout(owner).startAnimation(MarketingDialogFragment.MarketingDialog.getFullExit(owner));
        } else if ("top".equals(location)) {
            MarketingDialogFragment.MarketingDialog.getRootLayout(owner).startAnimation(MarketingDialogFragment.MarketingDialog.getTopExit(owner));
        } else if ("bottom".equals(location)) {
            MarketingDialogFragment.MarketingDialog.getRootLayout(owner).startAnimation(MarketingDialogFragment.MarketingDialog.getBottomExit(owner));
        }
    }
}
