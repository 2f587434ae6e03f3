/*
 * Base for SNS plugins: it sets the plugin type to the SNS tag and leaves the name empty;
 * subclasses supply the share and login actions.
 */
package com.bravavo.game.plugin.sns;

import com.bravavo.game.plugin.AbsGamePlugin;

public abstract class AbsGamePlugin_sns extends AbsGamePlugin implements IAction_SNS_Share,IAction_SNS_LoginAndLogout{

	@Override
	public String getPluginType(){return ITag_SNS.TAG_PluginType;}

	@Override
	public String getPluginName(){return "";}

}
