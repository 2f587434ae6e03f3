/*
 * Holds the plugin type string that SNS plugins return from getPluginType.
 */
package com.bravavo.game.plugin.sns;

public interface ITag_SNS {

	
	public static final String TAG_PluginType = "sns";
}
