package com.bravavo.game.plugin.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bravavo.game.GameService;
import com.bravavo.game.helper.Helper_Log;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

/**
 * talkingdata
 * 
 * 
 */
public class GamePlugin_Analytics_TalkingData extends GamePlugin_Analytics
{
	/**
	 * analytics id
	 */
	public final static String NAME = "talkingData";

	/**
	 * Tag
	 */
	public final static String TAG = "analytics_" + NAME;

	@Override
	public String getPluginName()
	{
		return NAME;
	}

	@Override
	public boolean doCreate(Activity act, Bundle savedInstanceState)
	{
		// Key and channel must both be present, or the SDK stays uninitialised.
		if (!this.checkConfig(new String[]{"talkingdata_key", "talkingdata_channel"}))
		{
			Log.e(TAG, "config not exist!!");
			return false;
		}
		else
		{
			this.setActivity(act);
			Helper_Log.e("plugin info", "talkingdata key:"
					+ GameService._config
							.getString("talkingdata_key"));
			Helper_Log.e("plugin info",
					"talkingdata channel:"
							+ GameService._config
									.getString("talkingdata_channel"));

			// The platform type is set before init so the SDK sees it during start-up.
			TalkingDataGA.sPlatformType = 1;
			TalkingDataGA.init(act, GameService._config
							.getString("talkingdata_key"), 
							GameService._config
							.getString("talkingdata_channel"));
			        
			/* user info */
				String id = TalkingDataGA.getDeviceId(act);
				Log.e("talkingdata", "user id: " + id);
			
				// The device id doubles as the account id, so each device counts as one account.
				TDGAAccount.setAccount(id);		//the string is the user id

			return true;
		}
	}
	
	@Override
	public void doResume(Activity act, boolean isBefore)
	{
		// Resume is forwarded only on the after-callback to avoid double counting sessions.
		if (!isBefore)
		{
			TalkingDataGA.onResume(act);
		}
	}
	
	@Override
	public void doPause(Activity act, boolean isBefore)
	{
		if (!isBefore)
		{
			TalkingDataGA.onPause(act);
		}
	}
}
