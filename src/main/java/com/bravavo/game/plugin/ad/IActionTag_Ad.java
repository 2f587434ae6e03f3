package com.bravavo.game.plugin.ad;

/**
 * Integer tags that GamePlugin_Ad.doAction switches on: show banner, hide banner, query
 * interstitial readiness, and show interstitial.
 */
public interface IActionTag_Ad
{	
	/**
	 * 展现banner广告
	 */
	public final static int TAG_SHOW_BANNER = 1;
	
	/**
	 * 隐藏banner广告
	 */
	public final static int TAG_HIDE_BANNER = 0;
	
	/**
	 * 是否可以展现全屏广告
	 */
	public final static int TAG_CANSHOW_INTERSTITAL = -1;
		
	/**
	 * 展现全屏广告
	 */
	public final static int TAG_SHOW_INTERSTITAL = 2;
}
