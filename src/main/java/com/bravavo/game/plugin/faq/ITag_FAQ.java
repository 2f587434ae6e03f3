/*
 * Holds the plugin type string that FAQ plugins return from getPluginType.
 */
package com.bravavo.game.plugin.faq;

public interface ITag_FAQ {
	
	public static final String TAG_PluginType = "faq";
}
