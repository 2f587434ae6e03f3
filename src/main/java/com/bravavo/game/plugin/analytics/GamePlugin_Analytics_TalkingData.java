/*
 * Sends game analytics to TalkingData. doCreate checks that the key and channel config entries
 * exist, starts TalkingDataGA with them, and creates a TDGAAccount keyed by the device ID.
 * setUserLevel works only through that account. Resume and pause are sent only when isBefore is
 * false. onLevel and onPay split an "&&"-separated string into named fields with toEventData and
 * send each as a custom event. Reward calls go either to the virtual-currency API or to a custom
 * event.
 */
package com.bravavo.game.plugin.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bravavo.game.GameService;
import com.bravavo.game.helper.Helper_Log;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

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

	/**
	 * The player's account, set up in doCreate
	 */
	private TDGAAccount m_account = null;

	@Override
	public String getPluginName()
	{
		return NAME;
	}

	@Override
	public boolean doCreate(Activity act, Bundle savedInstanceState)
	{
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

			TalkingDataGA.sPlatformType = 1;
			TalkingDataGA.init(act, GameService._config
							.getString("talkingdata_key"), 
							GameService._config
							.getString("talkingdata_channel"));
			        
			/* user info */
				String id = TalkingDataGA.getDeviceId(act);
				Log.e("talkingdata", "user id: " + id);
			
				// The device ID is used as the account ID, so the same device always maps to the
				// same account.
				m_account = TDGAAccount.setAccount(id);		//the string is the user id

			return true;
		}
	}
	
	@Override
	public void doResume(Activity act, boolean isBefore)
	{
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

	@Override
	public void addEvetn(String strEvent)
	{
		// Sent as a bare event name with no parameter map.
		TalkingDataGA.onEvent(strEvent, null);
	}

	@Override
	public void setUserLevel(int nLvl, int nVip)
	{
		if (m_account != null)
		{
			// Only the level is recorded; nVip is ignored.
			m_account.setLevel(nLvl);
		}
	}

	@Override
	public void rewardMoney(int nMoney, String reason)
	{
		TDGAVirtualCurrency.onReward(nMoney, reason);
	}

	@Override
	public void rewardItem(String item, int nCount, String reason)
	{
		// The count is stored as an Integer, while onLevel and onPay store every value as a
		// String.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("item", item);
		map.put("count", nCount);
		map.put("reason", reason);
		TalkingDataGA.onEvent("rewardItem", map);
	}

	@Override
	public void onLevel(String info)
	{
		// For example, "3&&Forest&&hard" gives lvlId=3, lvlName=Forest and lvlInfo=hard.
		TalkingDataGA.onEvent("level", toEventData(info, new String[]{"lvlId", "lvlName", "lvlInfo"}));
	}

	@Override
	public void onPay(String info)
	{
		// info must not be null, because split is called on it directly.
		String[] keys = new String[]{"success", "iapId", "orderCode", "channel", "type", "amount", "nums", "costRemain", "costMax", "comment"};
		// The short form is ${success}&&${iapId}&&${comment}
		if (info.split("&&", -1).length == 3)
		{
			// Because the limit is -1, "1&&gold&&" still splits into three fields, and a blank
			// comment keeps the short key set.
			keys = new String[]{"success", "iapId", "comment"};
		}
		TalkingDataGA.onEvent("pay", toEventData(info, keys));
	}

	/**
	 * Pairs the "&&"-separated fields of info with keys, in order
	 */
	private static Map<String, Object> toEventData(String info, String[] keys)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		String[] values = info.split("&&", -1);
		// The loop stops at the shorter array. A long-form key list given only four fields records
		// just success, iapId, orderCode and channel, and any extra fields beyond the keys are
		// dropped.
		for (int i = 0; i < keys.length && i < values.length; i++)
		{
			map.put(keys[i], values[i]);
		}
		return map;
	}
}
