/*
 * Dismisses a marketing dialog when an animation ends; start and repeat events are ignored.
 */
package unnamed;

import android.view.animation.Animation;

import as.leap.LASLog;
import as.leap.MarketingDialogFragment;

/**动画结束时撤销窗口*/
public class DismissAnimationListener implements Animation.AnimationListener{

    final MarketingDialogFragment.MarketingDialog dialog;

    public DismissAnimationListener(MarketingDialogFragment.MarketingDialog dialog){
        this.dialog=dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // A failed dismiss is logged rather than thrown, so it cannot escape the animation
            // callback.
            LASLog.e(MarketingDialogFragment.TAG, e);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
