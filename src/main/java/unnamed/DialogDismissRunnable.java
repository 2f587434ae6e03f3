/*
 * Runnable whose run dismisses the marketing dialog it was given; the fragment is stored with it,
 * but run acts on the dialog alone.
 */
package unnamed;

import as.leap.MarketingDialogFragment;

/**撤销窗口*/
public class DialogDismissRunnable implements Runnable{

    final MarketingDialogFragment.MarketingDialog dialog;
    final MarketingDialogFragment fragment;

    public DialogDismissRunnable(MarketingDialogFragment.MarketingDialog dialog,MarketingDialogFragment fragment){
        this.dialog=dialog;
        this.fragment=fragment;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
