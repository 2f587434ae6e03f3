package com.bravavo.game.plugin.ad;

/**
 * Operations every ad plugin provides; GamePlugin_Ad.doAction routes tags to them.
 */
public interface IAction_Ad
{
	
	
	/**
	 * 显示全屏广告
	 */
	public void showInterstitialAd(String plat);
	
	/**
	 * 显示Banner广告
	 */
	public void showBannerAd();
	
	/**
	 * 隐藏Banner广告
	 */
	public void hideBannerAd();
	
}
