/*
 * Contract for sharing content, described by a JSON string, from an activity.
 */
package com.bravavo.game.plugin.sns;

import android.app.Activity;

public interface IAction_SNS_Share {
	
	public void share(Activity act, String jsonInfo);
}
