package unnamed;

import android.view.animation.Animation;

import as.leap.MarketingDialogFragment;

/**
 * Listens to the enter animation of the marketing dialog; nothing happens when it runs.
 */
public class EnterAnimationListener implements Animation.AnimationListener {

    final MarketingDialogFragment.MarketingDialog dialog;

    public EnterAnimationListener(MarketingDialogFragment.MarketingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
