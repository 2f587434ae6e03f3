/*
 * Runnable that dismisses the given marketing dialog when run; the fragment is held alongside it,
 * but run touches only the dialog.
 */
package unnamed;

import as.leap.MarketingDialogFragment;

/**撤销窗口*/
public class DelayedDialogDismissRunnable implements Runnable{

    final MarketingDialogFragment.MarketingDialog dialog;
    final MarketingDialogFragment fragment;

    public DelayedDialogDismissRunnable(MarketingDialogFragment.MarketingDialog dialog,MarketingDialogFragment fragment){
        this.dialog=dialog;
        this.fragment=fragment;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
