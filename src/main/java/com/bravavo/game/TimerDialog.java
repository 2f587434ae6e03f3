package com.bravavo.game;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

/**
 * A short tips dialog that closes itself after a delay.
 */
public class TimerDialog extends Dialog {

	private Activity mActivity = null;
	/**
	 * The Handler binds to the Looper of the constructing thread, so create the dialog on the main
	 * thread.
	 */
	private Handler mHandler = new Handler();

	public TimerDialog(Activity act) {
		super(act);
		mActivity = act;
	}

	/**
	 * Shows the dialog and closes it after ms milliseconds; nothing is shown on a finishing activity.
	 */
	public void showAndDismiss(long ms) {
		if (!mActivity.isFinishing()) {
			show();
			setDismis(ms);
		}
	}

	/**
	 * Closes the dialog after ms milliseconds if it is still showing then.
	 */
	public void setDismis(long ms) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The activity may have begun finishing during the delay. In that case the dismiss
				// is skipped.
				if (isShowing() && !mActivity.isFinishing()) {
					dismiss();
				}
			}
		}, ms);
	}
}
