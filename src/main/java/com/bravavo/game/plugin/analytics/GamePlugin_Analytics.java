/*
 * Base analytics plugin in which every lifecycle hook and every IAction_Analytics method has an
 * empty body, and doCreate and doActivityResult return false. getPluginType returns the shared
 * "analytics" type from ITag_Analytics, and getPluginName returns an empty string. A subclass
 * overrides only the events its SDK reports. Any call it does not override is dropped without
 * error. Unlike the ad plugin, doAction routes no tags, so analytics calls must come through the
 * interface methods.
 */
package com.bravavo.game.plugin.analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravavo.game.plugin.AbsGamePlugin;

/**
 * 统计插件基类
 * 
 * 
 */
public class GamePlugin_Analytics extends AbsGamePlugin implements
		IAction_Analytics
{
	@Override
	public boolean doCreate(Activity act, Bundle savedInstanceState)
	{
		return false;
	}
	
	@Override
	public void doDestroy(Activity act)
	{
		
	}

	@Override
	public void doStart(Activity act)
	{

	}

	@Override
	public void doStop(Activity act)
	{

	}

	@Override
	public void doResume(Activity act, boolean isBefore)
	{
		
	}

	@Override
	public void doPause(Activity act, boolean isBefore)
	{
		
	}

	@Override
	public void doSaveInstanceState(Activity act, Bundle outState)
	{
		
	}

	@Override
	public boolean doActivityResult(Activity act, int requestCode,
			int resultCode, Intent data)
	{
		return false;
	}

	// ////////////////////////// BASE ///////////////////////////////////

	@Override
	public String getPluginType()
	{
		// Every analytics subclass shares this type; only the name tells them apart.
		return ITag_Analytics.TAG_PluginType;
	}

	@Override
	public String getPluginName()
	{
		return "";
	}

	/**
	 * Every tag is ignored here, and no subclass shown overrides this method.
	 */
	@Override
	public void doAction(Activity act, int actTag, String actMsg)
	{

	}

	/**
	 * The misspelled name matches the interface declaration, so an override must use the same
	 * spelling.
	 */
	@Override
	public void addEvetn(String strEvent)
	{

	}

	@Override
	public void setUserLevel(int nLvl, int nVip)
	{

	}

	@Override
	public void rewardMoney(int nMoney, String reason)
	{

	}

	@Override
	public void rewardItem(String item, int nCount, String reason)
	{

	}

	@Override
	public void buyItem(String item, int nCount, float price)
	{

	}

	@Override
	public void usingItem(String item, int nCount)
	{

	}

	@Override
	public void paySuccess(String strOrderID, String strIapID, float payMoeny,
			String strMoneyType, float gameMoney, String strPayChannel)
	{

	}

	@Override
	public void payFailure(String strIapID)
	{

	}

	@Override
	public void level_entry(int nLvl)
	{

	}

	@Override
	public void level_exit(int nLvl, int nResult, String info)
	{

	}

	@Override
	public void onLevel(String info)
	{

	}

	@Override
	public void onPay(String info)
	{

	}

}
