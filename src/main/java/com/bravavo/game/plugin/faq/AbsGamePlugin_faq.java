/*
 * Base for FAQ plugins: reports the fixed FAQ plugin type and forwards an unread count to the UI
 * as message 60.
 */
package com.bravavo.game.plugin.faq;

import com.bravavo.game.GameDispatcher;
import com.bravavo.game.plugin.AbsGamePlugin;

public abstract class AbsGamePlugin_faq extends AbsGamePlugin implements IAction_Faq{
	
	@Override
	public String getPluginType(){
		return ITag_FAQ.TAG_PluginType;
	}
	
	public void onCheckFaqInfo(int nUnreadMsgCount){
		// The count is sent as its decimal string, e.g. 3 becomes "3".
		GameDispatcher.postUIMsgFromJava("60", nUnreadMsgCount + "");
	}

}
