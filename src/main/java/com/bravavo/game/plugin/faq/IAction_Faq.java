/*
 * Declares the three FAQ actions a FAQ plugin implements, each taking one string.
 */
package com.bravavo.game.plugin.faq;

public interface IAction_Faq {
	
	public void check_faq_info(String info);
	public void open_faq(String info);
	public void open_mail(String strMsg);
}
