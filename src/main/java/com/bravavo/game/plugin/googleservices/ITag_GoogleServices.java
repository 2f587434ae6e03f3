/*
 * Holds the plugin type string returned by the Google services plugin; interface fields are
 * implicitly static and final.
 */
package com.bravavo.game.plugin.googleservices;

public interface ITag_GoogleServices {
	
	public String IPluginType = "google_services";
}
