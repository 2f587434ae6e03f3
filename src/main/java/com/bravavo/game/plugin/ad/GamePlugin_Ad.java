/*
 * Base ad plugin whose lifecycle hooks are all empty and whose doCreate and doActivityResult
 * return false. doAction turns an integer tag from IActionTag_Ad into a call to one of the
 * overridable ad methods. A subclass overrides only what its network supports, such as
 * getPluginName, showInterstitialAd and isReady, and inherits this routing.
 */
package com.bravavo.game.plugin.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravavo.game.plugin.AbsGamePlugin;

/**
 * 广告插件基类
 *
 */
public class GamePlugin_Ad extends AbsGamePlugin implements IAction_Ad {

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
		return "ad";
	}

	@Override
	public String getPluginName()
	{
		return "";
	}



	@Override
	public void showInterstitialAd(String plat)
	{

	}

	@Override
	public void showBannerAd()
	{

	}

	@Override
	public void hideBannerAd()
	{

	}

	@Override
	public boolean isReady()
	{
		return false;
	}

	@Override
	public void doAction(Activity act, int actTag, String actMsg) {
		// Any tag that is not one of the four constants falls through the switch and does nothing;
		// actMsg is never read.
		switch (actTag){
			case IActionTag_Ad.TAG_SHOW_BANNER:
				showBannerAd();
				break;

			case IActionTag_Ad.TAG_HIDE_BANNER:
				hideBannerAd();
				break;

			// The plugin passes its own name as the platform, so a subclass needs no other
			// argument to show its ad.
			case IActionTag_Ad.TAG_SHOW_INTERSTITAL:
				showInterstitialAd(getPluginName());
				break;

			case IActionTag_Ad.TAG_CANSHOW_INTERSTITAL:
				// Readiness is sent straight on through GamePlugin_Ad_Ready with an empty extra
				// field.
				GamePlugin_Ad_Ready.onAdReady(
						isReady(), getPluginName(), "");
				break;
		}
	}
}
