/*
 * Analytics plugin for the "ils" SDK. doCreate checks that the ID and key config entries exist,
 * then starts LASConfig with them. onResume and onPause, and page start and end for a single
 * "gameView" page, are sent only on the call where isBefore is false. If the config check fails,
 * doCreate returns false before the SDK is initialized.
 */
package com.bravavo.game.plugin.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import as.leap.LASAnalytics;
import as.leap.LASConfig;

import com.bravavo.game.GameService;
import com.bravavo.game.helper.Helper_Log;

public class GamePlugin_Analytics_Ils extends GamePlugin_Analytics
{
	/**
	 * Name
	 */
	public final static String NAME = "ils";

	/**
	 * Tag
	 */
	public final static String TAG = "analytics_" + NAME;

	/**
	 * SDK_ID
	 */
	public final static String SDK_ID = "mgf_sdk_ils_id";

	/**
	 * SDK_KEY
	 */
	public final static String SDK_KEY = "mgf_sdk_ils_key";
	

	@Override
	public String getPluginName()
	{
		return GamePlugin_Analytics_Ils.NAME;
	}
	
	@Override
	public void doResume(Activity act, boolean isBefore)
	{
		// Acting only when isBefore is false records each resume once, not on both calls around
		// it.
		if (!isBefore)
		{
			LASAnalytics.onResume(act);
			LASAnalytics.onPageStart("gameView");
		}
	}
	
	@Override
	public void doPause(Activity act, boolean isBefore)
	{
		if (!isBefore)
		{
			LASAnalytics.onPause(act);
			LASAnalytics.onPageEnd("gameView");
		}
	}
	
	@Override
	public boolean doCreate(Activity act, Bundle savedInstanceState)
	{
		// Both keys must be present; if either is missing, nothing is initialized.
		if (!this.checkConfig(new String[]{SDK_ID, SDK_KEY}))
		{
			Log.e("ad", "config not exist!!");
			return false;
		}
		else
		{
			this.setDebugMode(true);
			this.setActivity(act);
			Helper_Log.e("plugin info", "ile id:"
					+ GameService._config.getString(SDK_ID));
			// the key itself is a secret and is not written to the log
			Helper_Log.e("plugin info", "ils key:"
					+ "***");
	        // The ID and key are read from _config in this order, matching the order
	        // LASConfig.initialize takes them.
	        LASConfig.initialize(act,
					_config.getString(SDK_ID),
					_config.getString(SDK_KEY)
					);
			return true;
		}
	}
}
