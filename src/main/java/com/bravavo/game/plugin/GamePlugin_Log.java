/*
 * Logging helpers that tag each message with the plugin's type. The v, i, d and w methods print
 * only when that plugin is in debug mode, and a null plugin logs nothing.
 */
package com.bravavo.game.plugin;

import android.util.Log;

public final class GamePlugin_Log {
	public static void v(IGamePlugin plugin, String info) {
		if(plugin != null) {
			if(plugin.isDebugMode()) {
				Log.v(plugin.getPluginType(), info);
			}
		}
	}
	
	public static void i(IGamePlugin plugin, String info) {
		if(plugin != null) {
			if(plugin.isDebugMode()) {
				Log.i(plugin.getPluginType(), info);
			}
		}
	}
	
	public static void d(IGamePlugin plugin, String info) {
		if(plugin != null) {
			if(plugin.isDebugMode()) {
				Log.d(plugin.getPluginType(), info);
			}
		}
	}
	
	public static void w(IGamePlugin plugin, String info) {
		if(plugin != null) {
			if(plugin.isDebugMode()) {
				Log.d(plugin.getPluginType(), info);
			}
		}
	}
	
	/**
	 * Errors are logged whatever the debug flag.
	 */
	public static void e(IGamePlugin plugin, String info) {
		if(plugin != null) {
			Log.e(plugin.getPluginType(), info);
		}
	}
}
