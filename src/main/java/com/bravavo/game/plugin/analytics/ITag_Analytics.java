package com.bravavo.game.plugin.analytics;

/**
 * Holds the plugin type string that GamePlugin_Analytics.getPluginType returns.
 */
public interface ITag_Analytics
{
	/**
	 * 插件类型
	 */
	public final static String TAG_PluginType = "analytics";
}
