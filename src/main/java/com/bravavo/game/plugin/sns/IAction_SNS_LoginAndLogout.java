package com.bravavo.game.plugin.sns;

import android.app.Activity;

/**
 * Login and logout contract for SNS plugins.
 */
public interface IAction_SNS_LoginAndLogout {
	
	/**
	 * make authenticate from activity,
	 * @param act
	 */
	public void login(Activity act);
	/**
	 * sign out from activity,
	 * @param act 
	 */
	public void logout(Activity act);
	/**
	 * True only when the active session is open.
	 */
	public boolean isLogin();
}
