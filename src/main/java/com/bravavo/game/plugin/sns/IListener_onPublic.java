/*
 * Callback contract that reports an exception, a failure text or a completed response.
 */
package com.bravavo.game.plugin.sns;

public interface IListener_onPublic {
	
	public void onException(Throwable e);
	public void onFail(String fail);
	public void onComplete(String response);

}
